/*
 * Lists four daily goals and saves the one the user taps. onViewCreated loads goalManager from the
 * stored training settings, builds one GoalItem per goal id 1 to 4 and attaches a GoalAdapter
 * whose clicks reach onGoalSelected. That method stores the goal, sends an analytics event and
 * re-marks the items so only the chosen one is selected. goalManager must be loaded before
 * buildGoalItems, because each item reads its value and selection from it.
 */
package app.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GoalAdapter;
import kb.AnalyticsTracker;
import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.goal.GoalItem;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;
import db.GoalManager;

import com.norvotix.utils.AppPreferences;

import java.util.ArrayList;

public class DailyGoalFragment extends BaseFragment {
	/**
	 * Stays null until onViewCreated assigns it, so the goal methods below only work after the
	 * view exists.
	 */
	public GoalManager goalManager;

	@Override
	public void setupActionButton() {
		navigator.showDialog(new OnboardDialog("onboard_dailygoal", LayoutIds.onboard_icon_default, 405, null, getString(StringIds2.continue_button)));
	}

	/**
	 * If the stored goal is not one of the ids 1 to 4, no item starts selected.
	 */
	private boolean isGoalSelected(int id) {
		return id == goalManager.getSelectedGoal();
	}

	private ArrayList<GoalItem> buildGoalItems(Context context) {
		ArrayList<GoalItem> list = new ArrayList<>();
		// Each item takes its id, icon, title and selected flag, plus a description whose
		// placeholder is filled with goalManager.getGoalValue(context, id) as text. The same id
		// feeds both calls, so a row's description always matches its own goal.
		list.add(new GoalItem(1, LayoutIds.goal_icon_1, context.getResources().getString(StringIds2.goal_title_1), context.getResources().getString(StringIds2.goal_description, String.valueOf(goalManager.getGoalValue(context, 1))), isGoalSelected(1)));
		list.add(new GoalItem(2, LayoutIds.goal_icon_2, context.getResources().getString(StringIds2.goal_title_2), context.getResources().getString(StringIds2.goal_description, String.valueOf(goalManager.getGoalValue(context, 2))), isGoalSelected(2)));
		list.add(new GoalItem(3, LayoutIds.goal_icon_3, context.getResources().getString(StringIds2.goal_title_3), context.getResources().getString(StringIds2.goal_description, String.valueOf(goalManager.getGoalValue(context, 3))), isGoalSelected(3)));
		list.add(new GoalItem(4, LayoutIds.goal_icon_4, context.getResources().getString(StringIds2.goal_title_4), context.getResources().getString(StringIds2.goal_description, String.valueOf(goalManager.getGoalValue(context, 4))), isGoalSelected(4)));

		return list;
	}

	public final void onGoalSelected(ArrayList<GoalItem> items, GoalAdapter adapter, GoalItem goal, int position) {
		// Returns without changes when the fragment is detached, since setGoal and the tracker
		// both need a Context.
		if (getContext() == null) return;
		goalManager.setGoal(getContext(), goal.getId());
		// The tracked value is read back from goalManager after setGoal, so it is whatever the
		// manager now reports as selected.
		new AnalyticsTracker().trackEvent(getContext(), "go", goalManager.getSelectedGoal());

		// For example, tapping goal 3 sets selected only on the item with id 3, which clears
		// whichever item was selected before.
		for (int i = 0; i < items.size(); i++)
			items.get(i).setSelected(items.get(i).getId() == goal.getId());

		// A full refresh is used because up to two rows change: the old selection and the new one.
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ViewIds.fragment_onboard_daily_goal, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		goalManager = AppPreferences.getCurrentTrainingSettings(getActivity());
		ArrayList<GoalItem> items = buildGoalItems(getActivity());

		RecyclerView recyclerView = view.findViewById(ResourceIds.goal_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		GoalAdapter adapter = new GoalAdapter(getContext(), items, true);
		recyclerView.setAdapter(adapter);

		adapter.setOnGoalClickListener((goal, position) -> onGoalSelected(items, adapter, goal, position));
	}
}
