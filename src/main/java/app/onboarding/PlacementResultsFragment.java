/*
 * Shows the outcome of the placement test and routes the user to step 19, step 20 or the courses
 * list. refreshResults runs on every resume. It re-reads the placement count and whether the
 * current course is purchased, fills in the texts, and binds the results card. The action button
 * and the card both branch on placementCount and isSingle, read at click time. When the count is
 * 1, the action button always goes to step 20, while the card chooses between the courses list and
 * step 19. For any other count, the two controls swap those branches.
 */
package app.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import app.core.PlacementTracker;
import app.courses.CoursesAllFragment;
import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.res.AttrIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StringIds2;
import app.res.ViewIds;

import com.norvotix.utils.AppUtils;

public class PlacementResultsFragment extends BaseFragment {

    public View rootView;
    public int placementCount;
    /**
     * Set in refreshResults to whether SubscriptionManager reports the current course as
     * purchased.
     */
    public boolean isSingle = false;

    /**
     * Adds the courses list on top of this fragment, and only while an activity is attached.
     */
    private void openCoursesListFragment() {
        if (getActivity() != null) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(AttrIds.enterAnim, AttrIds.exitAnim);
            fragmentTransaction.add(ResourceIds.fragmentContainer, CoursesAllFragment.newInstance(AppUtils.getCurrentCourseId(getActivity()), 2, false, true), "courses_all_list_fragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void setupActionButton() {
        OnboardDialog onboardDialog = new OnboardDialog("placement_results", LayoutIds.placementImage, 765, null, getString(StringIds2.placementResultsAction));
        onboardDialog.setActionListener(new BaseFragment.ActionListener() {
            @Override
            public void onAction(View button) {
                // Count 1 goes straight to step 20. Otherwise a purchased course opens the courses
                // list and moves to step 20 after 500 ms, and an unpurchased one moves to step 19.
                if (placementCount == 1) {
                    placementHost.moveToStep(20);
                } else
                {
                    if(isSingle)
                    {
                        openCoursesListFragment();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                placementHost.moveToStep(20);
                            }
                        },500);
                    }else
                    {
                        placementHost.moveToStep(19);
                    }
                }
            }
        });

        placementHost.setActionButton(onboardDialog);
    }

    /**
     * Depends on rootView from onCreateView, so it can only run once the view has been inflated.
     */
    public void refreshResults() {

        placementCount = PlacementTracker.getInstance(getActivity()).getPlacementCount();

        String placementCountString = String.valueOf(placementCount);

        isSingle = SubscriptionManager.getInstance(getActivity()).isCoursePurchased(AppUtils.getCurrentCourseId(getActivity()));

        TextView description = (TextView) rootView.findViewById(ResourceIds.resultsDescription);
        // The count is passed as a string into HTML-formatted text. A count of 2, for example,
        // puts "2" into placementResultsDescription before it is parsed.
        description.setText(Html.fromHtml(getString(StringIds2.placementResultsDescription, placementCountString), Html.FROM_HTML_MODE_LEGACY));

        TextView description2 = (TextView) rootView.findViewById(ResourceIds.resultsSubDescription);
        // A count of 1 shows plain noPlacementAttempts text. Any other count puts the number into
        // the attempts-left HTML.
        if (placementCount == 1) {
            description2.setText(getString(StringIds2.noPlacementAttempts));
        } else {
            description2.setText(Html.fromHtml(getString(StringIds2.placementAttemptsLeft, placementCountString), Html.FROM_HTML_MODE_LEGACY));
        }

        CardView placementResultsCard = (CardView) rootView.findViewById(ResourceIds.resultsCard);

        ClickBinder b = new ClickBinder(placementResultsCard,true);
        b.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (placementHost != null) {
                    // This is the reverse of the action button: with count 1 the card branches on
                    // isSingle, and otherwise it goes straight to step 20.
                    if (placementCount == 1) {
                        if(isSingle)
                        {
                            openCoursesListFragment();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    placementHost.moveToStep(20);
                                }
                            },500);
                        }else
                        {
                            placementHost.moveToStep(19);
                        }

                    } else {
                        placementHost.moveToStep(20);
                    }
                }
                return false;
            }

        });
        placementResultsCard.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), StringIds.cardBackground));

        TextView btnText = (TextView) placementResultsCard.findViewById(ResourceIds.cardButtonText);
        // Count 1 labels the card singleAttemptButton. Every other count uses
        // resultsContinueButton.
        btnText.setText(placementCount == 1 ? getString(StringIds2.singleAttemptButton) : getString(StringIds2.resultsContinueButton));
        btnText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), StringIds.cardText));
    }

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ViewIds.fragmentPlacementResults, container, false);
        return rootView;
    }

    @Override
    public void onResume() {

        // Refreshes before calling super.onResume, so the texts and routing match the current
        // count and purchase state whenever the fragment comes back.
        refreshResults();

        super.onResume();
    }
    //endregion
}
