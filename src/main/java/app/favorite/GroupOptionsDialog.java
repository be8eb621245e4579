/*
 * Options dialog for favorites entries: show() asks the group manager and user settings whether
 * creating a group and setting a level are allowed, builds the option list for the given
 * groupLevel, and displays it in a RecyclerView. Tapping an option passes its numeric id to
 * onOptionClicked, which calls the matching OptionListener method and dismisses the dialog. The
 * ids used in buildOptions and the switch in onOptionClicked must stay in step, for example 7
 * leads to onCreateGroup and 8 and 9 lead to onSetLevel with 2 and 3. The showPrimary and
 * showSecondary flags are set in show() before buildOptions reads them.
 */
package app.favorite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OptionAdapter;

import app.data.GroupManager;

import app.dialog.BaseDialog;

import app.model.OptionItem;

import app.res.R;

import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;

import com.norvotix.utils.AppUtils;

import db.UserSettings;

import java.util.ArrayList;

public class GroupOptionsDialog extends BaseDialog {

    /**
     * Must be an Activity, because show() casts it to check isFinishing.
     */
    public final Context context;

    /**
     * One method per option id; onSetLevel receives 2 or 3 depending on which level entry was
     * tapped.
     */
    public interface OptionListener {
        void onGroupTimer();
        void onDefaultLanguage();
        void onDelete();
        void onSwap();
        void onRename();
        void onDeleteSelection();
        void onCreateGroup();
        void onPin();
        void onMove();
        void onExtract();
        void onSetLevel(int level);
    }

    /**
     * Created on demand by getHolder, so setListener works at any time before an option is tapped.
     */
    public static class OptionHolder {
        public OptionListener listener;

    }

    public OptionHolder holder;
    /**
     * These defaults only matter if buildOptions is called without show(), because show()
     * overwrites both flags.
     */
    public boolean showPrimary = true;
    public boolean showSecondary = true;

    public GroupOptionsDialog(Context context) {
        this.context = context;
        // Fills the inherited dialog field that show() configures and displays.
        dialog = new Dialog(context);
    }

    public final OptionHolder getHolder() {
        if (holder != null) return holder;
        holder = new OptionHolder();
        return holder;
    }


    /**
     * groupLevel selects a fixed menu; the order of add calls is the display order. Ids are 1
     * rename, 2 delete, 3 delete selection, 4 pin, 5 swap, 6 extract, 7 create group, 8 and 9 set
     * level, 10 move, 11 default language and 12 group timer. A groupLevel outside 1 to 8 returns
     * an empty list.
     */
    public final ArrayList<OptionItem> buildOptions(int wordLevel, int groupLevel, int groupCount) {

        ArrayList<OptionItem> list = new ArrayList<>();
        Resources res = context.getResources();

        switch (groupLevel) {

            case 1:

                list.add(new OptionItem(10, R.drawable.item_option_move,
                      res.getString(R.string.option_move_title),
                        res.getString(R.string.option_move_description)));

                list.add(new OptionItem(1, R.drawable.item_option_rename,
                        res.getString(R.string.option_rename_title),
                        res.getString(R.string.option_rename_description)));

                list.add(new OptionItem(2, R.drawable.item_option_delete,
                        res.getString(R.string.option_delete_title),
                        res.getString(R.string.option_delete_description)));

                // Swap and extract need at least two groups; with groupCount 1 this menu is just
                // move, rename and delete.
                if (groupCount > 1) {

                    list.add(new OptionItem(5, R.drawable.item_option_swap,
                            res.getString(R.string.option_swap_title),
                            res.getString(R.string.option_swap_description)));

                    list.add(new OptionItem(6, R.drawable.item_option_extract,
                            res.getString(R.string.option_extract_title),
                            res.getString(R.string.option_extract_description)));
                }
                break;

            case 2:

                list.add(new OptionItem(10, R.drawable.item_option_move,
                        res.getString(R.string.option_move_title),
                        res.getString(R.string.option_move_description)));

                list.add(new OptionItem(4, R.drawable.item_option_pin,
                        res.getString(R.string.option_pin_title),
                        res.getString(R.string.option_pin_description)));

                list.add(new OptionItem(1, R.drawable.item_option_rename,
                        res.getString(R.string.option_rename_title),
                        res.getString(R.string.option_rename_description)));

                list.add(new OptionItem(12, R.drawable.item_option_timer_group,
                        res.getString(R.string.option_group_timer_title),
                        res.getString(R.string.option_group_timer_description)));

                list.add(new OptionItem(11, R.drawable.item_option_default_language,
                        res.getString(R.string.option_default_language_title),
                        res.getString(R.string.option_default_language_description)));

                break;

            case 3:

                list.add(new OptionItem(10, R.drawable.item_option_move,
                        res.getString(R.string.option_move_title),
                        res.getString(R.string.option_move_description)));

                list.add(new OptionItem(4, R.drawable.item_option_pin,
                        res.getString(R.string.option_pin_title),
                        res.getString(R.string.option_pin_description)));

                list.add(new OptionItem(1, R.drawable.item_option_rename,
                        res.getString(R.string.option_rename_title),
                        res.getString(R.string.option_rename_description)));

                list.add(new OptionItem(11, R.drawable.item_option_default_language,
                        res.getString(R.string.option_default_language_title),
                        res.getString(R.string.option_default_language_description)));

                list.add(new OptionItem(12, R.drawable.item_option_timer_group,
                        res.getString(R.string.option_group_timer_title),
                        res.getString(R.string.option_group_timer_description)));

                // Same id 2 as plain delete, so it reaches onDelete; only the description text
                // differs.
                list.add(new OptionItem(2, R.drawable.item_option_delete,
                        res.getString(R.string.option_delete_title),
                        res.getString(R.string.option_delete_group_description)));

                break;

            case 4:

                list.add(new OptionItem(11, R.drawable.item_option_default_language,
                        res.getString(R.string.option_default_language_title),
                        res.getString(R.string.option_default_language_description)));

                list.add(new OptionItem(12, R.drawable.item_option_timer_group,
                        res.getString(R.string.option_group_timer_title),
                        res.getString(R.string.option_group_timer_description)));

                list.add(new OptionItem(2, R.drawable.item_option_delete,
                        res.getString(R.string.option_delete_title),
                        res.getString(R.string.option_delete_all_description)));

                break;

            case 5:

                // The entries offered here depend on the flags computed in show(); 7 creates a
                // group, and 8 and 9 set levels 2 and 3.
                if (showPrimary) {
                    list.add(new OptionItem(7, R.drawable.item_option_set_primary,
                            res.getString(R.string.create_group)));
                }

                if (showSecondary) {
                    list.add(new OptionItem(8, R.drawable.item_option_set_secondary2,
                            res.getString(R.string.option_level_two)));

                    list.add(new OptionItem(9, R.drawable.item_option_set_secondary1,
                            res.getString(R.string.option_level_three)));
                }

                // Id 3 reaches onDeleteSelection, not onDelete.
                list.add(new OptionItem(3, R.drawable.item_option_delete,
                        res.getString(R.string.option_delete_title),
                        res.getString(R.string.option_delete_description)));

                if (groupCount > 1) {

                    list.add(new OptionItem(5, R.drawable.item_option_swap,
                            res.getString(R.string.option_swap_title),
                            res.getString(R.string.option_swap_description)));

                    list.add(new OptionItem(6, R.drawable.item_option_extract,
                            res.getString(R.string.option_extract_title),
                            res.getString(R.string.option_extract_description)));

                }
                break;

            case 6:

                list.add(new OptionItem(10, R.drawable.item_option_move,
                        res.getString(R.string.option_move_title),
                        res.getString(R.string.option_move_description)));

                list.add(new OptionItem(1, R.drawable.item_option_rename,
                        res.getString(R.string.option_rename_title),
                        res.getString(R.string.option_rename_description)));

                list.add(new OptionItem(2, R.drawable.item_option_delete,
                        res.getString(R.string.option_delete_title),
                        res.getString(R.string.option_delete_group_description)));

                break;

            case 7:

                list.add(new OptionItem(2, R.drawable.item_option_delete,
                        res.getString(R.string.option_delete_title),
                        res.getString(R.string.option_delete_description)));
                break;

            // If both flags are false, this case produces an empty list.
            case 8:

                if (showPrimary) {
                    list.add(new OptionItem(7, R.drawable.item_option_set_primary,
                            res.getString(R.string.create_group)));
                }

                if (showSecondary) {

                    list.add(new OptionItem(8, R.drawable.item_option_set_secondary2,
                            res.getString(R.string.option_level_two)));

                    list.add(new OptionItem(9, R.drawable.item_option_set_secondary1,
                            res.getString(R.string.option_level_three)));
                }
                break;
        }

        return list;
    }

    /**
     * With no listener, any tap just closes the dialog. Ids that match no case also fall through
     * to the dismiss call.
     */
    public final void onOptionClicked(OptionItem item) {
        if (holder == null || holder.listener == null) {
            dismissWithAnimation();
            return;
        }
        switch (item.getId()) {

            case 1:
                holder.listener.onRename();
                break;

            case 2:
                holder.listener.onDelete();
                break;

            case 3:
                holder.listener.onDeleteSelection();
                break;

            case 4:
                holder.listener.onPin();
                break;

            case 5:
                holder.listener.onSwap();
                break;

            case 6:
                holder.listener.onExtract();
                break;

            case 7:
                holder.listener.onCreateGroup();
                break;

            case 8:
                holder.listener.onSetLevel(2);
                break;

            case 9:
                holder.listener.onSetLevel(3);
                break;

            case 10:
                holder.listener.onMove();
                break;

            case 11:
                holder.listener.onDefaultLanguage();
                break;

            case 12:
                holder.listener.onGroupTimer();
                break;
        }
        // Runs after the listener call, so the listener is invoked while the dialog is still
        // showing.
        dismissWithAnimation();
    }

    public void setListener(OptionListener listener) {
        getHolder().listener = listener;
    }

    /**
     * table and groupId feed the manager checks, level is compared with settings.maxLevel, and
     * groupLevel and groupCount choose the menu contents.
     */
    public void show(String table, int wordLevel, int groupLevel, int groupCount, int groupId, int level) {

        // Showing a dialog on a finishing activity is skipped.
        if (((Activity) context).isFinishing()) return;

        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_favorite_options);

        setupWindow();
        GroupManager groupManager = new GroupManager(context, AppUtils.getLanguageId(context));
        UserSettings settings = new DefaultLanguageProvider().getSettings(context);
        // With maxLevel 3 and level 4, showPrimary becomes false, so the create-group entry is
        // left out of the menus for groupLevel 5 and 8.
        showPrimary = groupManager.canCreateGroup(table, groupId) && level <= settings.maxLevel;
        showSecondary = groupManager.canSetLevel(table, groupId);

        View dialogContent = dialog.findViewById(R.id.dialog_content);
        LinearLayout dialogRoot = dialog.findViewById(R.id.dialog_root);

        RecyclerView recyclerView = dialog.findViewById(R.id.options_recycler);

        // buildOptions runs only after both flags are set above.
        OptionAdapter adapter = new OptionAdapter(context, buildOptions(wordLevel, groupLevel, groupCount));

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        adapter.setListener(this::onOptionClicked);

        // Tapping the content view or the root both close the dialog.
        dialogContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });

        new ClickBinder(dialogRoot, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                dismissWithAnimation();
                return false;
            }
        });

        showWithAnimation();
    }
}
