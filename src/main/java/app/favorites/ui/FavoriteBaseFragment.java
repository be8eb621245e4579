/*
 * Base for the favorite list screens: onViewCreated fills the shared state (adapter slots,
 * favoriteData, settings, statsHelper) from the context and the fragment arguments. Subclasses and
 * FavoriteActionListener then drive the screen through updateButtons, which rebinds the header,
 * action button and bottom bar for mode 1 (normal) or modes 2 to 5, together with
 * animateBarHeight, which opens or closes the bottom bar. Nested screens are stacked in
 * fragment_container with tags "fav_fragment_N", where N is the depth, and closeFragment removes
 * this screen and reloads the one below. Word sessions run from dispatchSessionStart through
 * startSessionFragment or startWordGame, then buildWordList and WordListLoader, and end in
 * wpActivity.
 */
package app.favorites.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import favoritescreens.FavoriteFragment;
import app.favorite.GroupFragment;
import app.favorite.GroupOptionsDialog;
import favoritescreens.OptionsFragment;
import favoritescreens.RenameDialog;

import favoritedata.FavoriteData;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import db.AnalyticsEvent;
import db.UserSettings;

import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;

import java.util.ArrayList;
import java.util.Collections;

import app.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;

import loaders.WordListLoader;

import models.WordListParcelable;

import loaderparams.WordListParams;

import app.data.GroupManager;

import org.greenrobot.eventbus.EventBus;

import androidx.core.content.ContextCompat;

import host.FragmentHostActivity;

import app.res.AnimIds;
import app.res.AnimatorIds;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.adapter.FavoriteAdapter;

import search.SearchFragment;

import searchresults.SearchResult;

public abstract class FavoriteBaseFragment extends Fragment {

    public int languageId;
    public FavoriteAdapter adapter;
    public FavoriteAdapter secondaryAdapter;
    /**
     * Depth of this screen in the favorites stack; when arguments exist but lack the key, it
     * becomes 1.
     */
    public int currentFragment = 0;
    public FavoriteData favoriteData;
    public UserSettings settings;
    public GroupManager statsHelper;
    public WordListLoader listLoader;
    public View rootView;
    public Context context;
    /**
     * Recomputed by updateVisibility from the stats data and the current depth.
     */
    public boolean hasAddOption = true, hasPractice = true;

    /**
     * Created lazily by ensureCallbackHolder; closeFragment runs its callback just before removing
     * this screen.
     */
    public CallbackHolder callbackHolder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment has no context, nothing is set, so every field keeps its default.
        if (getContext() != null) {
            context = getContext();
            rootView = view;
            languageId = AppUtils.getLanguageId(context);
            statsHelper = new GroupManager(context, languageId);
            settings = new DefaultLanguageProvider().loadSettings(context);

            if (getArguments() != null) {
                // favoriteData is only set when arguments are present.
                favoriteData = (FavoriteData) getArguments().getSerializable("favoriteMainData");
                currentFragment = getArguments().getInt("currentFragment", 1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending word-list load so its callback does not start a game after the view is
        // gone.
        if (listLoader != null) {
            listLoader.cancel(true);
        }
    }

    /**
     * fragmentNumber is this screen's depth; the screen below is found by the tag for depth
     * fragmentNumber - 1.
     */
    public void closeFragment(FragmentActivity activity, int fragmentNumber) {
        if (fragmentNumber == 1) {
            EventBus.getDefault().post(new AnalyticsEvent(7));
        }

        boolean hasChecked = false;
        for (FavoriteData child : favoriteData.getChildren()) {
            if (child.isChecked()) {
                hasChecked = true;
                break;
            }
        }

        // With a selection made in a non-normal mode, this asks to discard first; confirming only
        // resets to mode 1 and does not close the screen.
        if (adapter != null && adapter.getMode() != 1 && hasChecked) {
            confirmReset(adapter.getMode());
        } else {
            updateButtons(1);
            animateBarHeight(4, 0);
            // The parent's callback runs before the removal is committed.
            if (callbackHolder != null && callbackHolder.getCallback() != null) {
                callbackHolder.getCallback().run();
            }

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(AnimIds.back_enter, AnimIds.back_exit);
            ft.setCustomAnimations(AppUtils.isRtl(context) ? AnimIds.back_enter_rtl : AnimIds.back_enter,
                    AppUtils.isRtl(context) ? AnimIds.back_exit_rtl : AnimIds.back_exit);
            // For example, closing depth 3 looks up "fav_fragment_2"; a missing tag or another
            // fragment type just skips the reload.
            Fragment previous = fm.findFragmentByTag("fav_fragment_" + (fragmentNumber - 1));
            if (previous != null) {
                if (previous instanceof FavoriteFragment) {
                    // A detached previous screen is attached again, then reloaded so changes made
                    // on this screen appear there.
                    if (previous.isDetached()) {
                        ft.attach(previous);
                    }
                    ((FavoriteFragment) previous).reload();
                }
            }
            ft.remove(this).commit();
        }
    }

    public void updateVisibility() {
        // Adding also depends on depth. For example, with maxGroupLevel 2 a screen at depth 3
        // never offers it.
        hasAddOption = statsHelper.canAddGroup(favoriteData.getTable(), favoriteData.getId()) && currentFragment <= settings.maxGroupLevel;
        // The screen with id 0 never offers practice.
        hasPractice = favoriteData.getId() != 0 && statsHelper.canPractice(favoriteData.getTable(), favoriteData.getId());

        new StringBuilder().append(hasAddOption).append(" ").append(hasPractice).append(" ").append(currentFragment).append("/").append(settings.maxGroupLevel);
        if (rootView != null) {
            LinearLayout optionsRoot = rootView.findViewById(ViewIds.options_layout);

            // The options row is hidden only when both adding and practice are unavailable.
            if (!hasAddOption && !hasPractice) {
                optionsRoot.setVisibility(View.GONE);
            } else {
                optionsRoot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Delegates with search column 0.
     */
    public void showDialogForItem(int flag, FavoriteData item, int position) {
        showItemDialog(flag, item, position, 0);
    }

    public void showItemDialog(final int flagType, final FavoriteData item, final int position, final int searchColumn) {
        GroupOptionsDialog dialog = new GroupOptionsDialog(context);
        // Table comes from the item only if it has one, but category comes from the item whenever
        // the item is non-null; the screen's id and depth are always passed.
        dialog.show((item != null && item.getTable() != null) ? item.getTable() : favoriteData.getTable(), item != null ? item.getCategory() : favoriteData.getCategory(), flagType, searchColumn, favoriteData.getId(), currentFragment);
        dialog.setListener(new FavoriteActionListener(this, item, position));
    }

    /**
     * Reuses RenameDialog with no initial title to collect a new group's name.
     */
    public void showNewGroupDialog() {
        RenameDialog dialog = new RenameDialog(context);
        dialog.show(null);
        dialog.setListener(new RenameDialog.RenameCallback() {
            @Override
            public void onNameEntered(String name) {
                if (adapter != null) {
                    adapter.addGroup(favoriteData.getTable(), name);
                }
                // The button reset is skipped for id 0, which updateButtons ignores anyway.
                if (favoriteData.getId() != 0) {
                    updateButtons(1);
                }
                updateVisibility();
            }
        });
    }

    /**
     * Opens a child list one level deeper, tagged "fav_fragment_" plus the new depth so the
     * child's closeFragment can find this screen again.
     */
    public void openFavoriteFragment(FavoriteData gData) {
        EventBus.getDefault().post(new AnalyticsEvent(6));

        int nextFragment = currentFragment + 1;

        FavoriteFragment newFavoriteFragment = FavoriteFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("favoriteMainData", gData);
        bundle.putInt("currentFragment", currentFragment + 1);
        newFavoriteFragment.setArguments(bundle);

        FragmentTransaction ft = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(AppUtils.isRtl(context) ? AnimatorIds.forward_enter_rtl : AnimatorIds.forward_enter, AppUtils.isRtl(context) ? AnimatorIds.forward_exit_rtl : AnimatorIds.forward_exit);

        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // was saved.
        ft.add(ViewIds.fragment_container, newFavoriteFragment, "fav_fragment_" + nextFragment).commitAllowingStateLoss();
        // Only a child opened from depth 1 gets a callback, which closeFragment on that child runs
        // with no effect.
        if (currentFragment == 1) {
            newFavoriteFragment.setCallback(new Callback() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Null item and position -1 make FavoriteActionListener fall back to this screen's
     * favoriteData.
     */
    public void showMenu() {
        showItemDialog(8, null, -1, 0);
    }

    public void showSearchFragment(int layoutType) {
        // layoutType is passed to the dialog as the search column, and later returned to
        // showSearchFragmentInternal.
        showItemDialog(5, null, -1, layoutType);
    }

    /**
     * Does nothing unless the host is a FragmentHostActivity.
     */
    public final void showSearchFragmentInternal(int layoutType) {
        if (context instanceof FragmentHostActivity) {
            FragmentManager fm = ((FragmentHostActivity) context).getSupportFragmentManager();

            // Once state is saved, the search is not shown at all rather than being committed with
            // state loss.
            if (fm.isStateSaved()) {
                return;
            }

            SearchFragment searchFragment = new SearchFragment();
            searchFragment.setFromFavorites(true);
            searchFragment.setSearchType(layoutType);

            // Children of type 2 become primary ids and type 3 secondary ids; other types are
            // ignored. An empty list is not passed on, and the limit is only set when children
            // exist.
            if (favoriteData.getChildren() != null) {
                ArrayList<Integer> nounsList = new ArrayList<>();
                ArrayList<Integer> adjectiveList = new ArrayList<>();

                for (FavoriteData favorite : favoriteData.getChildren()) {
                    if (favorite.getType() == 2) {
                        nounsList.add(favorite.getId());
                    }
                    if (favorite.getType() == 3) {
                        adjectiveList.add(favorite.getId());
                    }
                }

                if (!nounsList.isEmpty()) {
                    searchFragment.setPrimaryIds(nounsList);
                }

                if (!adjectiveList.isEmpty()) {
                    searchFragment.setSecondaryIds(adjectiveList);
                }

                searchFragment.setLimit(settings.searchLimit);
            }

            fm.beginTransaction()
                    .add(ViewIds.fragment_container, searchFragment, "fav_search_frag")
                    .commitAllowingStateLoss();

            // The callback is attached after the add is committed; closing the search makes the
            // subclass reload through refreshContent.
            searchFragment.setCallback(new SearchFragment.SearchCallback() {
                @Override
                public void onClosed() {
                    refreshContent();
                }

                @Override
                public void onResult(SearchResult result) {
                    if (result != null) {
                        if (adapter != null && result.getIds() != null && !result.getIds().isEmpty()) {
                            // Any result type other than 2 is added as type 3.
                            int resultType = result.getType() == 2 ? 2 : 3;
                            adapter.addItems(favoriteData.getTable(), resultType, result.getIds());

                            new StringBuilder().append("fff: ").append(resultType).append(" ").append(result.getIds().toString());
                            // After items are added, the screen goes back to normal mode.
                            updateButtons(1);
                        }
                    }
                }
            });

        }
    }

    public void dispatchSessionStart(final FavoriteData gData, int iType) {
        // Type 12 shows the options screen first only when the preference asks for it; all other
        // types go straight to startWordGame.
        if (iType == 12) {
            if (AppPreferences.isFavoriteChooseGamesScreen(getContext())) {
                startSessionFragment(gData, iType, false);
            } else {
                startWordGame(gData, iType);
            }
        } else {
            startWordGame(gData, iType);
        }
    }

    /**
     * height works as a flag: 0 opens the bar, any other value closes it; count only affects the
     * bar's alpha when opening. Nothing happens for the screen with id 0.
     */
    public void animateBarHeight(int height, int count) {
        if (rootView != null && favoriteData.getId() != 0) {

            int itemHeight = getResources().getDimensionPixelSize(DimenIds.bar_item_height), padding = getResources().getDimensionPixelSize(DimenIds.bar_padding);

            // For example, an item height of 48 px and padding of 8 px give 48*4 + 8*2 = 208 px.
            final int maxHeight = (itemHeight * 4) + (padding * 2);

            final LinearLayout bar = rootView.findViewById(ViewIds.bottom_bar);
            final ViewGroup.LayoutParams params = bar.getLayoutParams();

            if (height == 0) {

                if (count > 0) {
                    if (bar.getAlpha() < 1f) {
                        bar.animate().alpha(1f).setDuration(150).start();
                    }
                } else {
                    if (bar.getAlpha() == 1f) {
                        bar.animate().alpha(FavoriteAdapter.alphaOpenedEmpty).setDuration(150).start();
                    }
                }

                // The open animation only starts from a fully closed bar, so a bar already at any
                // height is left as it is.
                if (params.height == 0) {

                    ValueAnimator va = ValueAnimator.ofInt(0, maxHeight);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            params.height = (int) animation.getAnimatedValue();
                            bar.setLayoutParams(params);
                        }
                    });
                    va.setDuration(150);
                    va.setInterpolator(new AccelerateDecelerateInterpolator());
                    va.start();
                }
            } else {
                // Closing animates from maxHeight rather than from the current height.
                if (params.height > 0) {

                    ValueAnimator va = ValueAnimator.ofInt(maxHeight, 0);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            params.height = (int) animation.getAnimatedValue();
                            bar.setLayoutParams(params);
                        }
                    });
                    va.setDuration(150);
                    va.setInterpolator(new AccelerateDecelerateInterpolator());
                    va.start();
                }
            }
        }
    }

    /**
     * Creates the holder on first use and returns the same one afterwards.
     */
    public final CallbackHolder ensureCallbackHolder() {
        if (callbackHolder!=null) {
            return callbackHolder;
        }

        callbackHolder = new CallbackHolder();
        return callbackHolder;
    }

    public void setCallback(Callback callback) {
        ensureCallbackHolder().setCallback(callback);
    }

    /**
     * Shows OptionsFragment for the data's table; the game only starts when that fragment calls
     * onStart. isFromMenu is stored under "isFromOptions".
     */
    public final void startSessionFragment(final FavoriteData data, final int type, boolean isFromMenu) {
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        OptionsFragment optionsFragment = new OptionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("table", data.getTable());
        bundle.putBoolean("isFromOptions", isFromMenu);
        optionsFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(AnimIds.options_enter, AnimIds.options_exit);
        fragmentTransaction.add(ViewIds.fragment_container, optionsFragment).commitAllowingStateLoss();
        EventBus.getDefault().post(new AnalyticsEvent(6));
        optionsFragment.setCallback(new OptionsFragment.OptionsCallback() {
            @Override
            public void onStart() {
                startWordGame(data, type);
            }
        });
    }


    /**
     * Rebinds the header, select button, action button and bottom bar for one mode; it returns
     * early when detached, without a view, or for the screen with id 0. New listeners replace the
     * old ones on each call.
     */
    public void updateButtons(final int mode) {
        if (getContext() == null || rootView == null || favoriteData.getId() == 0) {
            return;
        }

        final LinearLayout mList = rootView.findViewById(ViewIds.header_layout);
        final TextView btnSelect = rootView.findViewById(ViewIds.select_button);
        final TextView pageTitle = rootView.findViewById(ViewIds.page_title);

        final LinearLayout btnAddCell = rootView.findViewById(ViewIds.action_button);
        final ImageView favLayoutIcon = rootView.findViewById(ViewIds.action_icon);
        final LinearLayout listRoot = rootView.findViewById(ViewIds.options_layout);

        final LinearLayout bottomLayout = rootView.findViewById(ViewIds.bottom_bar);

        final LinearLayout question = rootView.findViewById(ViewIds.question_layout);

        final TextView bottomButton = rootView.findViewById(ViewIds.bottom_button);
        final LottieAnimationView loader = rootView.findViewById(ViewIds.loader);
        final ConstraintLayout emptyScreen = rootView.findViewById(ViewIds.empty_layout);

        // Category 3 hides the question row; no branch here shows it again.
        if (question != null) {
            if (favoriteData.getCategory() == 3) {
                question.setVisibility(View.GONE);
            }
        }

        // Toggles between select all and deselect all, with the item count passed so the bar fades
        // when nothing is selected.
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.isAllSelected()) {
                        btnSelect.setText(getResources().getString(StringIds.select_all));
                        adapter.deselectAll();
                        animateBarHeight(4, adapter.getItemCount());
                    } else {
                        btnSelect.setText(getResources().getString(StringIds.deselect_all));
                        adapter.selectAll();
                        animateBarHeight(0, adapter.getItemCount());
                    }
                }
            }
        });

        switch (mode) {
            case 1:
                if (listRoot.getAlpha() < 1f) {
                    listRoot.animate().alpha(1f).setDuration(150).start();
                }
                mList.setVisibility(View.VISIBLE);
                btnSelect.setVisibility(View.GONE);
                pageTitle.setText(favoriteData.getTitle());
                favLayoutIcon.setImageResource(DrawableIds.ic_options);

                loader.cancelAnimation();
                loader.setVisibility(View.GONE);
                // The action icon opens search only outside category 3 and with no adapter or at
                // least 2 items; the item count is passed as the search layout type.
                if (favoriteData.getCategory() != 3 && (adapter == null || adapter.getItemCount() >= 2)) {
                    favLayoutIcon.setVisibility(View.VISIBLE);
                    btnAddCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adapter != null) {
                                showSearchFragment(adapter.getItemCount());
                            }
                        }
                    });
                } else {
                    favLayoutIcon.setVisibility(View.INVISIBLE);
                }
                if (adapter != null) {
                    if (adapter.getItemCount() == 0) {
                        emptyScreen.setVisibility(View.VISIBLE);
                    } else {
                        emptyScreen.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 3:
                mList.setVisibility(View.INVISIBLE);
                btnSelect.setVisibility(View.VISIBLE);
                pageTitle.setText(context.getResources().getString(StringIds.group_title));
                favLayoutIcon.setImageResource(DrawableIds.ic_close);

                bottomButton.setText(context.getResources().getString(StringIds.group_button));

                bottomButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.bg_group_button));

                if (adapter != null) {
                    if (adapter.getItemCount() == 0) {
                        emptyScreen.setVisibility(View.VISIBLE);
                    } else {
                        emptyScreen.setVisibility(View.INVISIBLE);
                    }
                }
                // In mode 3, the bottom bar opens a GroupFragment at level 1 that receives the
                // selected items to group.
                new ClickBinder(bottomLayout, true).setListener(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        FragmentTransaction ft = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                        GroupFragment newFavoriteFragment = GroupFragment.newInstance();
                        Bundle bundle = new Bundle();

                        FavoriteData gData = new FavoriteData();
                        gData.setLevel(1);
                        gData.setGroupType(1);
                        // Groups are loaded for the table with parent 1, matching the level and
                        // depth 1 set in the arguments.
                        gData.setChildren(new GroupManager(context, languageId).loadGroups(favoriteData.getTable(), 1));
                        gData.setTable(favoriteData.getTable());
                        bundle.putSerializable("favoriteMainData", gData);
                        bundle.putInt("currentFragment", 1);

                        // The adapter is dereferenced here without a null check.
                        bundle.putSerializable("listToGroup", adapter.getSelectedItems());

                        newFavoriteFragment.setArguments(bundle);
                        ft.setCustomAnimations(AppUtils.isRtl(context) ? AnimatorIds.forward_enter_rtl : AnimatorIds.forward_enter, AppUtils.isRtl(context) ? AnimatorIds.forward_exit_rtl : AnimatorIds.forward_exit);
                        ft.add(ViewIds.fragment_container, newFavoriteFragment, "fav_group_fragment_1").commitAllowingStateLoss();

                        // Both callbacks return this screen to mode 1 and close the bar.
                        newFavoriteFragment.setCallback(new GroupFragment.FragmentCallback() {
                            @Override
                            public void onFirstLevelBack() {
                                if (adapter != null) {
                                    adapter.setMode(1);
                                }
                                updateButtons(1);
                                animateBarHeight(4, 0);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onGroupReset() {
                                if (adapter != null) {
                                    if (favoriteData != null) {
                                        // Children are reloaded from storage because grouping
                                        // changed them.
                                        favoriteData.setChildren(new GroupManager(context, languageId).loadGroups(favoriteData.getTable(), favoriteData.getId()));
                                    }
                                    adapter.setMode(1);
                                 }

                                updateButtons(1);
                                animateBarHeight(4, 0);
                                adapter.notifyDataSetChanged();

                            }
                        });


                        return false;
                    }
                });
                break;
            case 4:
                mList.setVisibility(View.GONE);
                btnSelect.setVisibility(View.VISIBLE);
                pageTitle.setText(context.getResources().getString(StringIds.remove_title));
                favLayoutIcon.setImageResource(DrawableIds.ic_close);

                bottomButton.setText(context.getResources().getString(StringIds.remove_button));
                bottomButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.bg_remove_button));

                // In mode 4, the bottom bar asks for confirmation, then removes the selected items
                // and returns to mode 1.
                new ClickBinder(bottomLayout, true).setListener(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        ConfirmDialog dialog = new ConfirmDialog(context);

                        dialog.show(context.getResources().getString(StringIds.remove_dialog_title), context.getResources().getString(StringIds.remove_dialog_message), context.getResources().getString(StringIds.remove_dialog_ok), context.getResources().getString(StringIds.remove_dialog_cancel), false);
                        dialog.setListener(new ConfirmDialog.ConfirmDialogCallback() {
                            @Override
                            public boolean onCancel() {
                                return false;
                            }

                            @Override
                            public boolean onConfirm() {
                                if (adapter != null) {
                                    adapter.removeSelected();
                                }

                                updateButtons(1);
                                animateBarHeight(4, 0);

                                return false;
                            }
                        });
                        return false;
                    }
                });
                break;
            case 2:
                // Mode 2 changes the header only; the bottom bar keeps whatever listener an
                // earlier mode bound.
                mList.setVisibility(View.INVISIBLE);
                btnSelect.setVisibility(View.GONE);
                pageTitle.setText(context.getResources().getString(StringIds.edit_title));
                favLayoutIcon.setImageResource(DrawableIds.ic_close);
                break;
            case 5:
                mList.setVisibility(View.VISIBLE);
                btnSelect.setVisibility(View.GONE);
                pageTitle.setText(favoriteData.getTitle());

                favLayoutIcon.setVisibility(View.INVISIBLE);

                // Mode 5 shows a loading animation whose file depends on the theme, and hides the
                // empty screen.
                loader.setAnimation(AppUtils.isDarkTheme(context) ? "loading_data_general_dark.json" : "loading_data_general.json");
                loader.playAnimation();
                loader.setVisibility(View.VISIBLE);
                if (rootView != null) {
                    emptyScreen.setVisibility(View.INVISIBLE);
                }
                break;

        }
        //set list opacity
        if (mode == 3 || mode == 2 || mode == 4) {
            if (listRoot.getAlpha() == 1f) {
                // The fade starts without start() because a ViewPropertyAnimator runs on its own.
                listRoot.animate().alpha(FavoriteAdapter.alphaOpenedEmpty).setDuration(150);
            }

            // In modes 2 to 4, the action button closes the mode, asking first when any child is
            // checked.
            btnAddCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (FavoriteData gData : favoriteData.getChildren()) {
                        if (gData.isChecked()) {
                            confirmReset(mode);
                            return;
                        }
                    }

                    resetFavoriteView();
                }
            });
        }

        if (adapter != null) {
            // The action button is hidden for category 3 or an empty list; with no adapter its
            // visibility is left unchanged.
            if (favoriteData.getCategory() == 3 || adapter.getItemCount() == 0) {
                btnAddCell.setVisibility(View.INVISIBLE);
            } else {
                btnAddCell.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void confirmReset(int mode) {
        // Mode 2 is reset without asking; every other mode shows the discard dialog.
        if (mode == 2) {
            resetFavoriteView();
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(context);

        Resources res = context.getResources();

        String title = res.getString(StringIds.discard_title);
        String text = res.getString(StringIds.discard_message);
        String ok = res.getString(StringIds.discard_ok);
        String cancel = res.getString(StringIds.discard_cancel);

        dialog.show(title, text, ok, cancel, false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onCancel() {
                return false;
            }

            @Override
            public boolean onConfirm() {
                resetFavoriteView();
                return false;
            }
        });
    }


    /**
     * Returns to normal mode and closes the bottom bar.
     */
    public final void resetFavoriteView() {
        if (adapter != null) {
            adapter.setMode(1);
        }
        updateButtons(1);
        animateBarHeight(4, 0);
    }


    /**
     * Reloads the subclass's list; called when the search screen closes.
     */
    public abstract void refreshContent();

    public final void startWordGame(final FavoriteData data, final int type) {
        // The word list is built before the check below, so buildWordList runs even when the
        // options screen is shown instead.
        ArrayList<int[]> list = buildWordList(data, type);

        // When no favorite games are chosen for the table, the options screen is shown instead of
        // starting a game.
        if (AppPreferences.getFavoriteGames(context, data.getTable()).isEmpty()) {
            startSessionFragment(data, type, false);
            return;
        }

        // An empty or null word list starts nothing and shows no message.
        if (list != null && !list.isEmpty()) {
            final LoadingDialog loading = new LoadingDialog();
            // The loading dialog appears only if loading takes longer than 500 ms.
            loading.showDelayed(context, 500L);
            listLoader = new WordListLoader(context, 10, AppUtils.getLanguageId(context), AppUtils.getSecondaryLanguageId(context));
            listLoader.setListener(new WordListLoader.LoadCallback() {
                @Override
                public void onLoaded(ArrayList list) {
                    loading.dismiss();
                    // isAdded stops a game from starting after the fragment has left its activity.
                    if (list != null && isAdded()) {
                        Intent intent = new Intent(context, wpActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("gameTypeFlag", 10);
                        bundle.putInt("favoriteType", type);
                        bundle.putInt("favoriteParent", data.getId());
                        bundle.putParcelable("listWordsID", new WordListParcelable(list));
                        bundle.putString("favoriteTable", data.getTable());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 123);

                        // From Android 14 on, the overload taking a background color is used for
                        // the transition.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            ((Activity) context).overridePendingTransition(AppUtils.isRtl(context) ? AnimIds.game_enter_rtl : AnimIds.game_enter, AppUtils.isRtl(context) ? AnimIds.game_exit_rtl : AnimIds.game_exit, ContextCompat.getColor(context, ColorIds.transition_background));
                        } else {
                            ((Activity) context).overridePendingTransition(AppUtils.isRtl(context) ? AnimIds.game_enter_rtl : AnimIds.game_enter, AppUtils.isRtl(context) ? AnimIds.game_exit_rtl : AnimIds.game_exit);
                        }
                    }
                }
            });

            listLoader.execute(new WordListParams(list));
        }
    }


    // Type 11 plays every word; otherwise the words are shuffled and the unanswered ones
    // fill the session first, up to the configured session size.
    public final ArrayList<int[]> buildWordList(FavoriteData data, int type) {
        ArrayList<int[]> result;
        ArrayList<int[]> all = data.getWords(context), wrong;

        if (type == 11) {
            // Type 11 returns the list from getWords unshuffled and uncapped.
            result = all;
        } else {
            // Shuffles the list from getWords in place.
            Collections.shuffle(all);
            new StringBuilder().append("All: ").append(all.size());

            wrong = new ArrayList<>();
            for (int[] info : all) {
                // Entries with info[2] == 0 are taken first. For example, with wordsPerSession 10,
                // 4 such entries and 20 others give those 4 plus the first 6 others in shuffled
                // order.
                if (info[2] == 0) {
                    if (wrong.size() < settings.wordsPerSession) {
                        wrong.add(info);
                    }
                }
            }

            new StringBuilder().append("wrong: ").append(wrong.size());

            // The second pass only runs when the first left room, and it stops adding at the
            // session size.
            if (wrong.size() < settings.wordsPerSession) {
                for (int[] info : all) {
                    if (info[2] != 0) {
                        if (wrong.size() < settings.wordsPerSession) {
                            wrong.add(info);
                        }

                    }
                }
            }

            result = wrong;
        }

        return result;
    }

    /**
     * The outer class can call the private accessors; setCallback and ensureCallbackHolder are the
     * way in from outside.
     */
    public static class CallbackHolder {
        private Callback callback;

        private void setCallback(Callback value) {
            callback = value;
        }

        private Callback getCallback() {
            return callback;
        }
    }

    public interface Callback {
        void run();
    }
}
