/*
 * Shows one level of the favourites tree as a list and decides what row taps, the back keys and
 * the practice buttons do. open posts an analytics event and adds the root screen. onViewCreated
 * then loads the group's rows from statsHelper into a FavoriteAdapter and wires the buttons. The
 * adapter's mode picks what onItemClick does, and reload reads the rows again and puts the adapter
 * back in mode 1.
 */
package favoritescreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import app.adapter.FavoriteAdapter;
import app.favorites.ui.FavoriteBaseFragment;
import app.res.R;
import db.AnalyticsEvent;
import favoritedata.FavoriteData;

/**
 * One favourites screen: the rows of a group. Opened from the dashboard it shows the current
 * course's root group as level 1; a tapped group opens one level deeper. In edit mode a tap opens
 * the row's options, in the group and remove modes it picks the row.
 */
public class FavoriteFragment extends FavoriteBaseFragment {

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    /** Lays the favourites over the dashboard, with the bottom bar hidden (flag 6). */
    public static void open(FragmentActivity activity) {
        EventBus.getDefault().post(new AnalyticsEvent(6));
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit would throw.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, newInstance(), "fav_fragment_1").commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no data this screen is the root, so its data is built here from the course code and
        // marked level 1; a screen that already has data keeps it.
        if (favoriteData == null) {
            favoriteData = new FavoriteData();
            favoriteData.setTable(AppUtils.getCode(languageId));
            favoriteData.setTitle(getString(R.string.favorites_title));
            currentFragment = 1;
        }
        // Rows are read again each time the view is created, so a rebuilt view shows the group's
        // current rows.
        favoriteData.setChildren(statsHelper.loadGroups(favoriteData.getTable(), favoriteData.getId()));
        adapter = new FavoriteAdapter(context, favoriteData.getId(), favoriteData.getChildren());
        adapter.setListener(this::onItemClick);
        RecyclerView list = view.findViewById(R.id.fav_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        view.findViewById(R.id.fav_back).setOnClickListener(v -> closeFragment(requireActivity(), currentFragment));
        // Bound to the view's lifecycle, so the callback goes away with the view; like the
        // on-screen back button, it closes with this screen's level.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeFragment(requireActivity(), currentFragment);
            }
        });
        view.findViewById(R.id.fav_menu).setOnClickListener(v -> showMenu());
        view.findViewById(R.id.fav_practice).setOnClickListener(v -> dispatchSessionStart(favoriteData, 12));
        view.findViewById(R.id.fav_practice_all).setOnClickListener(v -> dispatchSessionStart(favoriteData, 11));
        updateButtons(1);
        updateVisibility();
    }

    public void onItemClick(FavoriteData item, int position) {
        // Mode 2 opens the options dialog, with 3 for a group row (type 1) and 7 for any other
        // row. Modes 3 and 4 toggle the row and resize the bar to the number of picked rows. In
        // any other mode only a group row reacts, by opening one level deeper.
        if (adapter.getMode() == 2) {
            showDialogForItem(item.getType() == 1 ? 3 : 7, item, position);
        } else if (adapter.getMode() == 3 || adapter.getMode() == 4) {
            item.setChecked(!item.isChecked());
            adapter.notifyItemChanged(position);
            animateBarHeight(0, adapter.getSelectedItems().getItems().size());
        } else if (item.getType() == 1) {
            openFavoriteFragment(item);
        }
    }

    /** Reads the group's rows again and shows the plain list. */
    public void reload() {
        favoriteData.setChildren(statsHelper.loadGroups(favoriteData.getTable(), favoriteData.getId()));
        // Mode 1 ends any pick or edit state along with the fresh rows.
        adapter.setMode(1);
        updateButtons(1);
        updateVisibility();
    }

    @Override
    public void refreshContent() {
        reload();
    }
}
