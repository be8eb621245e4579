/*
 * Receives the option picked in a GroupOptionsDialog for one item and its position, and routes it
 * to the fragment f. Depending on the option, it switches the adapter and buttons into mode 2, 3
 * or 4, opens a child screen or dialog, or starts a session. Dialog results come back through
 * three static nested listeners. Each holds this listener and reads f, item and position from it.
 * The item is null when the dialog was opened for the screen itself, and only onDelete, onRename
 * and onExtract check for that.
 */
package app.favorites.ui;

import app.favorite.GroupOptionsDialog;
import favoritescreens.RenameDialog;
import favoritescreens.UnitsPerSessionFragment;

import favoritedata.FavoriteData;

import androidx.fragment.app.FragmentTransaction;

import com.norvotix.activities.MainActivity;

import db.AnalyticsEvent;

import app.dialog.ConfirmDialog;

import app.core.DefaultLanguageProvider;

import app.res.AnimatorIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class FavoriteActionListener implements GroupOptionsDialog.OptionListener {
    private final FavoriteBaseFragment f;
    /**
     * Null, with position -1, when the dialog came from showMenu or showSearchFragment rather than
     * from a list row.
     */
    private final FavoriteData item;
    private final int position;

    public FavoriteActionListener(FavoriteBaseFragment fragment, FavoriteData item, int position) {
        this.f = fragment;
        this.item = item;
        this.position = position;
    }

    // ---------------- OptionListener ----------------

    @Override public void onSetLevel(int layoutType) { f.showSearchFragmentInternal(layoutType); }

    @Override
    public void onGroupTimer() {
        EventBus.getDefault().post(new AnalyticsEvent(6));

        UnitsPerSessionFragment unitsPerSessionFragment = new UnitsPerSessionFragment();
        // The context is cast to MainActivity, so this only works when that activity hosts the
        // fragment.
        FragmentTransaction ft = ((MainActivity) f.getContext()).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(AppUtils.isRtl(f.getContext()) ? AnimatorIds.forward_enter_rtl : AnimatorIds.forward_enter,
                AppUtils.isRtl(f.getContext()) ? AnimatorIds.forward_exit_rtl : AnimatorIds.forward_exit);
        ft.add(ViewIds.session_container, unitsPerSessionFragment, "favoriteUnitsPerSession").commit();

        // The callback is attached after commit; on save it reloads the fragment's settings.
        unitsPerSessionFragment.setCallback(new ReloadSettingsListener(this));
    }

    @Override public void onDefaultLanguage() {
        // Clears the stats table whose key is derived from the item's table; the item is
        // dereferenced without a null check here.
        f.statsHelper.resetTable(AppUtils.getTableKey(item.getTable()));
    }

    @Override
    public void onDelete() {
        if (item == null) return;

        ConfirmDialog dialog = new ConfirmDialog(f.getContext());
        dialog.show(
                f.getResources().getString(StringIds.delete_title),
                f.getResources().getString(StringIds.delete_message),
                f.getResources().getString(StringIds.delete_ok),
                f.getResources().getString(StringIds.delete_cancel),
                false
        );

        dialog.setListener(new DeleteConfirmListener(this));
    }

    @Override
    public void onSwap() {
        // Mode 2 makes updateButtons show the edit title and close icon, with no bottom-bar
        // action.
        if (f.adapter != null) f.adapter.setMode(2);
        f.updateButtons(2);
    }

    @Override
    public void onRename() {
        if (item == null) return;

        RenameDialog renameDialog = new RenameDialog(f.context);
        renameDialog.show(item.getTitle());
        renameDialog.setListener(new RenameListener(this));
    }

    @Override
    public void onDeleteSelection() {
        // The adapter mode is only changed while the view exists, but the buttons switch to mode 4
        // either way; animateBarHeight(0, 0) opens the bar, and a count of 0 fades it.
        if (f.rootView != null) {
            if (f.adapter != null) f.adapter.setMode(4);
        }
        f.updateButtons(4);
        f.animateBarHeight(0, 0);
    }

    @Override public void onCreateGroup() { f.showNewGroupDialog(); }

    @Override
    public void onExtract() {
        // Falls back to the screen's own favoriteData when the item is null or has no table.
        if (item != null && item.getTable() != null) {
            f.startSessionFragment(item, 0, true);
        } else {
            f.startSessionFragment(f.favoriteData, 0, true);
        }
    }

    @Override public void onPin() { f.openFavoriteFragment(item); }

    @Override
    public void onMove() {
        if (f.adapter != null) f.adapter.setMode(3);
        f.updateButtons(3);
    }

    // ---------------- Dialog callbacks ----------------

    private static class ReloadSettingsListener implements UnitsPerSessionFragment.ReloadCallback {
        private final FavoriteActionListener l;
        ReloadSettingsListener(FavoriteActionListener l) { this.l = l; }
        @Override
        public void onSaved() {
            // Reloading here makes values saved in that screen, such as wordsPerSession, take
            // effect for the next word list built.
            l.f.settings = new DefaultLanguageProvider().loadSettings(l.f.context);
            EventBus.getDefault().post(new AnalyticsEvent(7));
        }
    }

    private static class DeleteConfirmListener implements ConfirmDialog.ConfirmDialogCallback {
        private final FavoriteActionListener l;
        DeleteConfirmListener(FavoriteActionListener l) { this.l = l; }

        @Override public boolean onCancel() { return false; }

        @Override
        public boolean onConfirm() {
            // Category 3 items are held by secondaryAdapter, all others by adapter, so removal
            // goes to whichever list shows the item.
            if (l.item.getCategory() == 3) {
                if (l.f.secondaryAdapter != null) l.f.secondaryAdapter.removeItem(l.item, l.position);
            } else {
                if (l.f.adapter != null) l.f.adapter.removeItem(l.item, l.position);
            }
            return false;
        }
    }

    private static class RenameListener implements RenameDialog.RenameCallback {
        private final FavoriteActionListener l;
        RenameListener(FavoriteActionListener l) { this.l = l; }

        @Override
        public void onNameEntered(String name) {
            // The item is renamed in place, then the adapter is asked to redraw it.
            l.item.setTitle(name);
            if (l.f.adapter != null) {
                l.f.adapter.updateItem(l.item);
            }
        }
    }
}
