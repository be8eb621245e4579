/*
 * Shows a result screen whose layout and content depend on the game id read from the arguments. Id
 * 30 fills a horizontal week list with learning stats, id 29 fills a topic card tinted by the
 * colour theme, and any other id shows its layout with only the two buttons bound. The close
 * button, the device back key and an event-bus event of type 4 all lead to closeFragment, which
 * removes the fragment with custom animations. The share button passes the five stored ids to a
 * ShareDialogFragment on the child fragment manager. Bus registration follows onStart and onStop,
 * so events arrive only while the fragment is started.
 */
package app.onboarding2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TopListAdapter;
import app.billing.TimeTracker;
import app.core.ClickBinder;
import events.ImeBackEvent;
import app.res.AttrIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StringIds2;
import app.res.ViewIds;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SpeedyLinearLayoutManager;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView; they pick the layout and content here and are
     * handed unchanged to the share dialog.
     */
    public int appId;
    public int topicId;
    public int subtopicId;
    /**
     * Starts at 30, the top-list case, so the same layout is used when there are no arguments at
     * all and when the GameID key is absent.
     */
    public int gameId = 30;
    public int colorTheme;

    /**
     * Set in onViewCreated and read back through getHostContext by the top-list callback, which
     * checks it before building the adapter.
     */
    public Context hostContext;
    /**
     * Uri that replaceShareUri deletes through the application's content resolver whenever it is
     * non-null.
     */
    public Uri  shareUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //get data from arguments
        if (getArguments() != null) {
            // Missing keys fall back to app 2, topic 0, subtopic 0, game 30 and colour theme 1;
            // without any arguments the fields keep their initial values, so the ids other than
            // gameId stay 0.
            appId = getArguments().getInt("AppID", 2);
            topicId = getArguments().getInt("TopicID", 0);
            subtopicId = getArguments().getInt("SubtopicID", 0);
            gameId = getArguments().getInt("GameID", 30);
            colorTheme = getArguments().getInt("colorTheme", 1);
        }

        View v;

        // Id 31 gives E1, 30 gives K1, and every other id, 29 included, gives M1; the views looked
        // up in onViewCreated must exist in whichever layout is picked here.
        if (gameId == 31) {
            v = inflater.inflate(ViewIds.E1, container, false);
        } else if (gameId == 30) {
            v = inflater.inflate(ViewIds.K1, container, false);
        } else {
            v = inflater.inflate(ViewIds.M1, container, false);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Passing null deletes any stored share uri but leaves the field as it was, since
        // replaceShareUri only assigns non-null values.
        replaceShareUri(null);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImeBackEvent event) {
        // Null events and any type other than 4 are ignored; MAIN thread mode keeps the fragment
        // transaction on the main thread.
        if (event != null && event.getType() == 4) {
            closeFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //intercept device back button
        if (getView() != null) {
            // The root view must be focusable and hold focus, or the key listener set below never
            // receives the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts to the key release only, so one press closes once, and returning true
                    // consumes the event.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        close(ResultFragment.this);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids the exception EventBus throws when the same subscriber is registered a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so a stopped fragment receives no events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //check ad share performance
        Trace myTrace = FirebasePerformance.startTrace("AdShare");
        // The performance trace started above runs to the end of this method, so it covers the
        // synchronous binding but not the list data that arrives later through the callback.
        super.onViewCreated(view, savedInstanceState);

        hostContext = getContext();

        // Without a context nothing is bound, but the trace is still stopped below.
        if (hostContext != null) {
            ImageView closeBtn = view.findViewById(ResourceIds.Q1);
            LinearLayout btnShare = view.findViewById(ResourceIds.Ua);

            // Close uses the same closeFragment path as the back key and the bus event.
            new ClickBinder(closeBtn, true).bind( v ->{
                close(ResultFragment.this);
                return false;
            });

            new ClickBinder(btnShare, true).bind(v ->{
                // The dialog gets the ids at click time and reads them while building its own
                // layout.
                new ShareDialogFragment().showForGame(ResultFragment.this.getChildFragmentManager(), getAppId(ResultFragment.this), getTopicId(ResultFragment.this), getSubtopicId(ResultFragment.this), getGameId(ResultFragment.this), getColorTheme(ResultFragment.this));
                return false;
            });

            // Only 30 and 29 have content to fill; 31 and any other id keep the layout as
            // inflated.
            switch (gameId) {
                case 30:
                    bindTopList(view);
                    break;
                case 29:
                    bindTopicCard(view);
                    break;
            }
        }

        myTrace.stop();
    }

    /**
     * Static helpers take the fragment explicitly; the anonymous listeners and lambdas read state
     * through them.
     */
    public static void close(ResultFragment fragment) {
        fragment.closeFragment();
    }

    public static int getAppId(ResultFragment fragment) { return fragment.appId; }

    public static int getTopicId(ResultFragment fragment) { return fragment.topicId; }

    public static int getSubtopicId(ResultFragment fragment) { return fragment.subtopicId; }

    public static int getGameId(ResultFragment fragment) { return fragment.gameId; }

    public static int getColorTheme(ResultFragment fragment) { return fragment.colorTheme; }

    public static Context getHostContext(ResultFragment fragment) { return fragment.hostContext; }

    private void replaceShareUri(Uri uri) {
        // Needs an attached activity; the delete runs through the application context's content
        // resolver and any exception is swallowed.
        if (getActivity() != null && shareUri != null) {
            try {
                getActivity().getApplicationContext().getContentResolver().delete(shareUri, null, null);
            } catch (Exception ignored) {
            }
        }

        // A null argument only deletes; the field keeps its old uri.
        if (uri != null) {
            shareUri = uri;
        }
    }

    /**
     * Texts are filled at once from TimeTracker stats, while the list waits for the RecyclerView's
     * first layout so the column width can be derived from its measured width.
     */
    private void bindTopList(View view) {
        RecyclerView recyclerView = view.findViewById(ResourceIds.cg);
        TextView caption = view.findViewById(ResourceIds.Al);
        TextView totalLearn = view.findViewById(ResourceIds.Qj);
        TextView totalWeek = view.findViewById(ResourceIds.Nj);
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false));

        int[] result = new TimeTracker().getStats(hostContext, AppUtils.getCurrentLanguage(hostContext));
        // Element 1 of the stats array is taken as the day count for the caption, the total and
        // the week text.
        int dayCount = result[1];

        caption.setText(getResources().getString(StringIds2.ce, String.valueOf(dayCount)));
        totalLearn.setText(String.valueOf(dayCount));
        // Exactly one day selects qh; any other count, including 0, selects ph.
        totalWeek.setText(getResources().getString(dayCount == 1 ? StringIds2.qh : StringIds2.ph, String.valueOf(dayCount)));

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the body runs once, although global layout fires on every
                // layout pass.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Seven equal columns with integer division: a 700 px list gives 100 px per
                // column, and 705 px gives 100 too.
                int columnWidth = recyclerView.getMeasuredWidth() / 7;

                TimeTracker tracker = new TimeTracker();
                // When the stats list arrives the adapter gets the column width, then layout is
                // suppressed so the list no longer lays out or scrolls.
                tracker.setListener((wordStatsList) -> {
                    if (getHostContext(ResultFragment.this) != null) {
                        TopListAdapter adapter = new TopListAdapter(getHostContext(ResultFragment.this), wordStatsList, columnWidth, false, false);
                        recyclerView.setAdapter(adapter);
                        recyclerView.suppressLayout(true);
                    }
                });
                tracker.load(getHostContext(ResultFragment.this));
            }
        });
    }

    /**
     * Background and top shape take the theme colour, the image comes from getTopTextRes, and the
     * description puts element 1 of the topic titles into an HTML template with a black colour
     * argument.
     */
    private void bindTopicCard(View view) {
        if (getContext() != null) {
            ConstraintLayout cardResultLayout = view.findViewById(ResourceIds.x1);
            ImageView imageTopic = view.findViewById(ResourceIds.bk);
            ImageView shapeTop = view.findViewById(ResourceIds.Ff);
            TextViewCustom description = view.findViewById(ResourceIds.Al);

            cardResultLayout.setBackgroundColor(ContextCompat.getColor(getContext(), getThemeColorRes()));
            imageTopic.setImageResource(getTopTextRes(topicId));
            shapeTop.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.C1));
            AppUtils.tintDrawable(shapeTop.getBackground(), ContextCompat.getColor(getContext(), getThemeColorRes()));
            description.setTextHtml(getResources().getString(StringIds2.lh, AppUtils.getTopicTitles(getContext(), appId, topicId, subtopicId, AppUtils.getDisplayLanguage(getContext()))[1], "#000000"));
        }
    }

    /**
     * The drawable name is built from the topic id: topic 5 gives d_words_top_5 for app 2 and
     * d_ph_top_5 for app 3; other apps or a missing context return F2.
     */
    private int getTopTextRes(int topicId) {
        if (getContext() != null) {
            if (appId == 2) {
                return AppUtils.getDrawableId(getContext(), "d_words_top_" + topicId);
            } else if (appId == 3) {
                return AppUtils.getDrawableId(getContext(), "d_ph_top_" + topicId);
            }
        }
        return LayoutIds.F2;
    }

    private int getThemeColorRes() {
        // Themes 1 to 6 map to m through r; any other value, including 0, falls back to m.
        switch (colorTheme) {
            case 1:
                return StringIds.m;
            case 2:
                return StringIds.n;
            case 3:
                return StringIds.o;
            case 4:
                return StringIds.p;
            case 5:
                return StringIds.q;
            case 6:
                return StringIds.r;
        }
        return StringIds.m;
    }

    private void closeFragment() {
        // Nothing happens without an activity; any exception from the transaction, such as
        // committing after state has been saved, is swallowed.
        try {
            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(AttrIds.p, AttrIds.t);
                transaction.remove(this).commit();
            }
        } catch (Exception ignored) {

        }
    }
}
