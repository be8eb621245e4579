/*
 * Shows one level of a nested favorites group tree as a screen for choosing where to group a list
 * of items. It loads the items of the group passed as "favoriteMainData" and lists only those not
 * already matched by the "listToGroup" candidate. From there the user can open a child group,
 * which adds another instance tagged "fav_group_fragment_" plus the next level, create a subgroup,
 * or group the candidate's items into the current group. Every instance is found by these
 * level-based tags: popToLevel removes this instance, or everything when at level 1, and
 * closeAllFragments removes tags 0 through the current level. onViewCreated expects both arguments
 * to be present.
 */
package app.favorite;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FavoriteAdapter;

import app.data.GroupManager;

import app.dialog.ConfirmDialog;

import favoritedata.FavoriteData;
import favoritescreens.RenameDialog;

import app.res.R;

import app.core.ClickBinder;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import db.UserSettings;

import java.util.ArrayList;

public class GroupFragment extends Fragment {

    /**
     * Owner-side hooks: onGroupReset fires for each instance that closeAllFragments removes, and
     * onFirstLevelBack fires when the user leaves from level 1 or presses close.
     */
    public interface FragmentCallback {
        void onGroupReset();
        void onFirstLevelBack();
    }

    /**
     * Wraps the callback so setCallback can fill it in lazily through getCallbackHolder; a null
     * holder or null callback means nobody is notified.
     */
    public static class CallbackHolder {
        public FragmentCallback callback;
    }
    public CallbackHolder callbackHolder;

    public View rootView;
    public Context context;
    public FavoriteAdapter adapter;
    /**
     * Recomputed by updateGroupVisibility; the create-group panel is shown only when both this and
     * showPanel are true.
     */
    public boolean isEnabled = true;
    public boolean showPanel = true;
    public GroupManager groupManager;
    public UserSettings settings;

    /**
     * The group this screen shows, and the target of the group button.
     */
    public FavoriteData favorite;
    /**
     * The list being grouped; it is passed unchanged to every deeper level.
     */
    public FavoriteData candidate;
    /**
     * Depth starting at 1; it is also the suffix of this instance's fragment tag.
     */
    public int level;

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context no field is set up and the inflated layout stays unfilled.
        if (getContext() == null) return;

        context = getContext();
        rootView = view;
        // The manager is bound to the current language id, so the lookups it makes follow the app
        // language.
        groupManager = new GroupManager(context, AppUtils.getLanguageId(context));
        settings = new UserSettings();

        // --- Handle Back Button ---
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                popToLevel((FragmentActivity) context, level);
            }
        };
        // Tied to the view lifecycle owner, so the callback is dropped when this view is
        // destroyed. Because the dispatcher calls the most recently added enabled callback, the
        // topmost level handles back.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        if (getArguments() != null) {
            favorite = (FavoriteData) getArguments().getSerializable("favoriteMainData");
            if (favorite != null) {
                // Items are reloaded from the manager by table and id instead of using whatever
                // list came with the serialized object.
                favorite.setItems((new GroupManager(context, AppUtils.getLanguageId(context))
                        .getItems(favorite.getTable(), favorite.getId())));
                // A missing level argument defaults to 1, the root.
                level = getArguments().getInt("currentFragment", 1);
                    new StringBuilder().append("table: ").append(favorite.getTable()).append(", id: ").append(favorite.getId());
            }

            candidate = (FavoriteData) getArguments().getSerializable("listToGroup");
        }

        ((TextView) view.findViewById(R.id.name)).setText(favorite.isDefault() ?
                context.getResources().getString(R.string.favorites_title) : favorite.getName());

        populateList();

        updateGroupVisibility();

        ((TextView) view.findViewById(R.id.group_title)).setText(context.getResources().getString(R.string.create_group));
        LinearLayout groupRoot = view.findViewById(R.id.dialog_root_group);
        // Tapping the create-group row asks for a name; the new group is added to the favorite's
        // table through the adapter, and the panel is rechecked because the new group may reach
        // the creation limit.
        new ClickBinder(groupRoot, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                RenameDialog dialog = new RenameDialog(context);
                dialog.show(null);
                dialog.setListener(new RenameDialog.RenameCallback() {
                    @Override
                    public void onNameEntered(String newName) {
                        if (adapter != null) {
                            adapter.addGroup(favorite.getTable(), newName);
                            updateGroupVisibility();
                        }
                    }
                });
                return false;
            }
        });

        // Back button
        LinearLayout backParent = (LinearLayout) view.findViewById(R.id.back_parent);
        new ClickBinder(backParent, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                popToLevel((FragmentActivity) context, level);
                return false;
            }
        });

        // INVISIBLE rather than GONE keeps the header layout stable; at level 1 the close button
        // is the way out.
        backParent.setVisibility(level == 1 ? View.INVISIBLE : View.VISIBLE);

        ((ImageView) view.findViewById(R.id.close_img)).setImageResource(R.drawable.icn_close_b_2);

        // Close button
        LinearLayout closeParent = (LinearLayout) view.findViewById(R.id.close_parent);
        // Tells the owner first, then tears down every level.
        new ClickBinder(closeParent, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                if (callbackHolder != null && callbackHolder.callback != null) {
                    callbackHolder.callback.onFirstLevelBack();
                }
                closeAllFragments();
                return false;
            }
        });

        // The group on this screen is the destination for the candidate's items.
        setupGroupButton(favorite);
    }

    /**
     * Removes every tagged level in one transaction. For level 3 it checks tags 0, 1, 2 and 3,
     * fires onGroupReset on each instance that has a holder, and removes it. If the commit throws
     * IllegalStateException, the exception is swallowed and nothing is closed.
     */
    public final void closeAllFragments() {

        try {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            for (int i = 0; i < level + 1; i++) {
                Fragment fragment = fragmentManager.findFragmentByTag("fav_group_fragment_" + i);
                if (fragment instanceof GroupFragment) {
                    if (((GroupFragment) fragment).callbackHolder != null)
                        ((GroupFragment) fragment).callbackHolder.callback.onGroupReset();
                    transaction.remove(fragment);
                }
            }
            transaction.commit();
        }catch (IllegalStateException ignore){}
    }

    public final void updateGroupVisibility() {
        // A subgroup is allowed only if the manager permits one under this table and id and the
        // depth does not exceed settings.maxLevel. For example, with maxLevel 3, level 4 hides the
        // panel.
        isEnabled = groupManager.canCreateGroup(favorite.getTable(), favorite.getId()) && level <= settings.maxLevel;
        if (rootView != null)
            ((LinearLayout) rootView.findViewById(R.id.dialog_root_group)).setVisibility(showPanel && isEnabled ? View.VISIBLE : View.GONE);
    }

    public final void setupGroupButton(FavoriteData target) {
        LinearLayout groupButton = (LinearLayout) rootView.findViewById(R.id.group_button);

        new StringBuilder().append(favorite.getId()).append(" ").append(candidate.getId());

        // When the shown group is the candidate itself the button is dimmed to 0.7 alpha; the
        // click handler is bound either way.
        groupButton.setAlpha(favorite.getId() == candidate.getId() ? 0.7f : 1f);

        new ClickBinder(groupButton, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {

                if (target == null) return false;

                // A fresh manager is built for each click so the grouped listener is attached to
                // the instance doing the work.
                GroupManager groupManager = new GroupManager(context, AppUtils.getLanguageId(context));
                groupManager.setGroupActionListener(new GroupManager.GroupActionListener() {
                    @Override
                    public void onGrouped() {
                        closeAllFragments();
                    }
                });
                // Moves the candidate's items from the candidate id to the target id within the
                // favorite's table; on success the whole stack is closed.
                groupManager.groupItems(favorite.getTable(), candidate.getItems(), candidate.getId(), target.getId());
                return false;
            }
        });

        ((TextView) rootView.findViewById(R.id.button_text)).setText(context.getResources().getString(R.string.group_button_text));
    }

    /**
     * Before leaving, refreshes the instance one level below (tag level minus 1) so its list and
     * panel reflect any change. At level 1 it notifies the owner and closes everything; otherwise
     * it removes only this instance, using the animated transaction.
     */
    public void popToLevel(FragmentActivity activity, int currentFragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // These animations apply only to the removal below; closeAllFragments builds its own
        // transaction without them.
        fragmentTransaction.setCustomAnimations(R.anim.main_exit, R.anim.detail_pop_enter);


        Fragment previousFragment = fragmentManager.findFragmentByTag("fav_group_fragment_" + (currentFragment - 1));
        if (previousFragment != null) {


            if (previousFragment instanceof GroupFragment) {
                ((GroupFragment) previousFragment).refreshAdapter();
            }
        }

        if (currentFragment == 1) {
            if (callbackHolder != null && callbackHolder.callback != null) {
                callbackHolder.callback.onFirstLevelBack();
            }
            closeAllFragments();
        }else {
            fragmentTransaction.remove(this).commit();
        }
    }

    /**
     * Pushes the next level with add, not replace, so the lower levels stay in the manager and can
     * still be found by tag for refresh and close.
     */
    private void openGroupFragment(FavoriteData selectedItemData) {

        // The host must be MainActivity for this cast to succeed.
        MainActivity activity = (MainActivity) context;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        GroupFragment fragment = GroupFragment.newInstance();

        Bundle args = new Bundle();
        args.putSerializable("favoriteMainData", selectedItemData);
        args.putSerializable("listToGroup", candidate);
        // The child's level doubles as its tag suffix below, which keeps tags and levels in step.
        args.putInt("currentFragment", level + 1);
        fragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.anim.main_enter, R.anim.detail_pop_exit);
        fragmentTransaction.add(R.id.favorite_fragment_container, fragment, "fav_group_fragment_" + (level + 1)).commitAllowingStateLoss();
    }

    /**
     * Builds the adapter from the favorite's items, minus those matched in the candidate.
     */
    private void populateList() {
        if (rootView == null) return;

        RecyclerView allItemsRecyclerView = rootView.findViewById(R.id.recycler_all_items);
        allItemsRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Keep only the items that have no match in the list being grouped
        ArrayList<FavoriteData> favoriteDataArrayList = new ArrayList<>();
        for (int i = 0; i < favorite.getItems().size(); i++) {
            boolean has = false;
            for (int j = 0; j < candidate.getItems().size(); j++) {
                // Any item whose type is not 1 counts as matched as soon as the candidate has an
                // item. A type-1 item matches only a type-1 candidate item with the same id. For
                // example, with items [type 1 id 5, type 1 id 7, type 2] and candidate [type 1 id
                // 5], only id 7 is kept. With an empty candidate the inner loop never runs and
                // every item is kept.
                if (favorite.getItems().get(i).getType() != 1 ||
                        (favorite.getItems().get(i).getType() == 1 && candidate.getItems().get(j).getType() == 1 &&
                        favorite.getItems().get(i).getId() == candidate.getItems().get(j).getId())) {

                        new StringBuilder().append(favorite.getName()).append(" ").append(favorite.getId()).append(" | ")
                                .append(favorite.getItems().get(i).getId()).append(" ")
                                .append(favorite.getItems().get(i).getName()).append(" ")
                                .append(favorite.getItems().get(i).getType());

                    has = true;
                    break;
                }
            }
            if (!has) {
                favoriteDataArrayList.add(favorite.getItems().get(i));
            }
        }

        // The adapter gets the filtered copy; favorite.getItems() keeps the full list.
        adapter = new FavoriteAdapter(context, favorite.getId(), favoriteDataArrayList);
        allItemsRecyclerView.setAdapter(adapter);
        allItemsRecyclerView.setHasFixedSize(true);

        adapter.setListener(new FavoriteAdapter.FavoriteClickListener() {
            @Override
            public void onItemClick(FavoriteData favorite, int pos) {
                // The tapped item becomes the favorite of the next level.
                openGroupFragment(favorite);
            }
        });

        ConstraintLayout allItemsSection = rootView.findViewById(R.id.all_items_section);
        // The all-items section is made visible only when the filtered list is empty.
        allItemsSection.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Notifies the adapter about its existing list without rerunning the filter, then rechecks the
     * create-group panel.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateGroupVisibility();
        }
    }

    public void setCallback(FragmentCallback callback) {
        getCallbackHolder().callback = callback;
    }

    /**
     * Lazy creation lets setCallback work before the view exists.
     */
    public final CallbackHolder getCallbackHolder() {
        if (callbackHolder != null) return callbackHolder;
        callbackHolder = new CallbackHolder();
        return callbackHolder;
    }

    /**
     * At level 1 leaving asks for confirmation first; cancel does nothing, and confirm pops as
     * usual. Deeper levels pop immediately.
     */
    public void handleBack() {

        if (level == 1) {

            ConfirmDialog dialog = new ConfirmDialog(context);
            Resources res = context.getResources();

            dialog.show(res.getString(R.string.exit_dialog_title), res.getString(R.string.exit_dialog_message),
                    res.getString(R.string.exit_dialog_confirm), res.getString(R.string.exit_dialog_cancel), false);

            dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {

                @Override
                public boolean onCancel() {return false;

                }

                @Override
                public boolean onConfirm() {
                    popToLevel((FragmentActivity) context, level);
                    return false;
                }

            });
        } else {
            popToLevel((FragmentActivity) context, level);
        }
    }
}
