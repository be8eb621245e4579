/*
 * Shows a dialog that lays out a shareable card, draws it into a JPEG image and opens the system
 * share chooser with that image and a text. Callers set the data through showForGame or
 * showForCard before show; onCreateView then picks a layout and onViewCreated a binder from
 * gameId. Each of the four handled ids ends in scheduleShareWithPermission: 31 after the first
 * global layout, 30 after the stats list loads, and 29 and 37 right after binding. That step waits
 * 150 ms, asks for storage write permission on older Android versions when it is missing and
 * otherwise captures and shares, then dismisses the dialog.
 */
package app.onboarding2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TopListAdapter;
import app.challenge.ui.DailyChallengeFragment;
import app.core.AchievementManager;
import app.billing.TimeTracker;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StringIds2;
import app.res.StyleIds;
import app.res.ViewIds;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SpeedyLinearLayoutManager;
import com.norvotix.widgets.textview.TextViewCustom;

public class ShareDialogFragment extends DialogFragment {

    public int appId;
    public int topicId;
    public int subtopicId;
    public int gameId;
    public int colorTheme;
    /**
     * Set only by showForCard; supplies the badge image, description and share text for game 37.
     */
    public AchievementManager.AchievementData shareCard;
    /**
     * Root of the card drawn into the bitmap; INVISIBLE keeps its place in layout, so it still has
     * a width and height for the capture.
     */
    public ConstraintLayout shareView;
    /**
     * Uri of the last image placed in the share intent; replaceShareUri deletes the earlier entry
     * when a different one arrives.
     */
    public Uri shareUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, StyleIds.d);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v;

        // Id 31 gives x6, 30 gives y6, 37 gives w6, and any other id gives z6.
        if (gameId == 31) {
            v = inflater.inflate(ViewIds.x6, container, false);
        }else if (gameId == 30) {
            v = inflater.inflate(ViewIds.y6, container, false);
        } else if(gameId == 37){
            v = inflater.inflate(ViewIds.w6, container, false);
        }
        else{
            v = inflater.inflate(ViewIds.z6, container, false);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            shareView = view.findViewById(ResourceIds.ei);
            shareView.setVisibility(View.INVISIBLE);

            switch (gameId) {
                case 31:
                    // Game 31 binds no data, so it shares once the card has been laid out and
                    // measured.
                    shareView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // While detached the listener is not removed and tries again on the
                            // next layout pass.
                            if (getContext() != null) {
                                getShareView(ShareDialogFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                scheduleShare(ShareDialogFragment.this);
                            }
                        }
                    });
                    break;
                case 30:
                    bindTopList(view);
                    break;
                case 29:
                    bindTopicCard(view);
                    break;
                case 37:
                    bindShareCard(view);
                    break;
            }
        }
    }


    /**
     * These fields must be set before show, because onCreateView and onViewCreated read them.
     */
    public void showForGame(FragmentManager fragmentManager, int appId, int topicId, int subtopicId, int gameId, int colorTheme){
        this.appId = appId;
        this.topicId = topicId;
        this.subtopicId = subtopicId;
        this.gameId = gameId;
        this.colorTheme = colorTheme;

        show(fragmentManager, null);
    }

    /**
     * Sets only gameId and the card; the other ids keep their values, 0 on a new instance, and
     * only the game 37 path reads the card.
     */
    public void showForCard(FragmentManager fragmentManager, int gameId, AchievementManager.AchievementData card){
        this.gameId = gameId;
        this.shareCard = card;

        show(fragmentManager, null);
    }


    /**
     * Same week summary as the result screen, except that sharing starts from the list callback,
     * so it is scheduled only after the adapter is set.
     */
    public void bindTopList(View view) {
        RecyclerView recyclerView = view.findViewById(ResourceIds.cg);
        TextView caption = view.findViewById(ResourceIds.Al);
        TextView totalLearn = view.findViewById(ResourceIds.Qj);
        TextView totalWeek = view.findViewById(ResourceIds.Nj);
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        int[] result = new TimeTracker().getStats(getContext(), AppUtils.getCurrentLanguage(getContext()));
        int dayCount = result[1];

        caption.setText(getResources().getString(StringIds2.ce, String.valueOf(dayCount)));
        totalLearn.setText(String.valueOf(dayCount));
        totalWeek.setText(getResources().getString(dayCount == 1 ? StringIds2.qh : StringIds2.ph, String.valueOf(dayCount)));


        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Seven columns from the measured width, e.g. 1050 px gives 150 px each.
                int columnWidth = recyclerView.getMeasuredWidth() / 7;

                TimeTracker tracker = new TimeTracker();
                tracker.setListener((wordStatsList) -> {
                    if (getContext() != null) {
                        TopListAdapter adapter = new TopListAdapter(getContext(), wordStatsList, columnWidth, false, false);
                        recyclerView.setAdapter(adapter);
                        recyclerView.suppressLayout(true);

                        // Scheduled here rather than after the text setup, so the capture follows
                        // the adapter being set on the list.
                        scheduleShare(ShareDialogFragment.this);
                    }
                });
                tracker.load(getContext());
            }
        });
    }

    public void bindTopicCard(View view) {
        if (getContext() != null) {
            View cardResultLayout = view.findViewById(ResourceIds.V0);
            ImageView imageTopic = view.findViewById(ResourceIds.bk);
            ImageView shapeTop = view.findViewById(ResourceIds.Ff);
            TextViewCustom description = view.findViewById(ResourceIds.Al);

            cardResultLayout.setBackgroundColor(ContextCompat.getColor(getContext(), getThemeColorRes()));
            imageTopic.setImageResource(getTopTextRes(topicId));
            shapeTop.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.C1));
            AppUtils.tintDrawable(shapeTop.getBackground(), ContextCompat.getColor(getContext(), getThemeColorRes()));
            description.setTextHtml(getResources().getString(StringIds2.lh, AppUtils.getTopicTitles(getContext(), appId, topicId, subtopicId, AppUtils.getDisplayLanguage(getContext()))[1], "#000000"));

            // The topic card is filled synchronously, so the share can be scheduled right away.
            scheduleShareWithPermission();
        }
    }


    public int getTopTextRes(int topicId) {
        if (getContext() != null) {
            if (appId == 2) {
                return AppUtils.getDrawableId(getContext(), "d_words_top_" + topicId);
            } else if (appId == 3) {
                return AppUtils.getDrawableId(getContext(), "d_ph_top_" + topicId);
            }
        }
        return LayoutIds.F2;
    }

    /**
     * Same mapping as the result screen: themes 1 to 6 give m through r, and anything else gives
     * m.
     */
    public int getThemeColorRes() {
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


    /**
     * Shows the card's image, or drawable d when getImage returns null, and its description. The
     * share is scheduled even without a context or card, so the dialog is still dismissed after
     * the delay.
     */
    public void bindShareCard(View view) {
        if (getContext() != null && shareCard != null) {
            //get all views from layout
            ImageView badge = view.findViewById(ResourceIds.t7);
            TextView description = view.findViewById(ResourceIds.gl);

            //set data in views
            Bitmap preview =shareCard.getImage(getContext());
            if (preview != null) {
                badge.setImageBitmap(preview);
            } else {
                badge.setImageResource(LayoutIds.d);
            }

            description.setText(shareCard.description);
        }

        scheduleShareWithPermission();
    }

    /**
     * Card types 1 to 4 pick a template filled with the card value and the store link; any other
     * type, or no card, gives empty text.
     */
    public String getShareText() {
        if (getActivity() != null && shareCard != null) {
            // Built from the app's package name with a leading space and a trailing newline, and
            // passed as the second template argument.
            String shareLink = " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n";
            String text = "";
            int cardId = shareCard.type;

            if (cardId == 1) {
                text = getResources().getString(StringIds2.v3, String.valueOf(shareCard.value), shareLink);
            } else if (cardId == 2) {
                text = getResources().getString(StringIds2.r3, String.valueOf(shareCard.value), shareLink);
            } else if (cardId == 3) {
                text = getResources().getString(StringIds2.s3, String.valueOf(shareCard.value), shareLink);
            } else if (cardId == 4) {
                // Type 4 picks t3 when progress is 6 or less and u3 when it is above 6.
                text = getResources().getString(shareCard.progress <= 6 ? StringIds2.t3 : StringIds2.u3, String.valueOf(shareCard.value), shareLink);
            }

            return text;
        }
        return "";
    }

    /**
     * Deletes the stored entry, unless it is the one now shared, and ignores any failure. A null
     * uri keeps shareUri unchanged.
     */
    public void replaceShareUri(Uri uri) {
        if (getActivity() != null && shareUri != null && !shareUri.equals(uri)) {
            try {
                getActivity().getApplicationContext().getContentResolver().delete(shareUri, null, null);
            } catch (Exception ignored) {
            }
        }

        if (uri != null) {
            shareUri = uri;
        }
    }

    /**
     * Static bridges that the anonymous listener and runnable use to reach this instance.
     */
    public static ConstraintLayout getShareView(ShareDialogFragment fragment) {
        return fragment.shareView;
    }

    public static void scheduleShare(ShareDialogFragment fragment) {
        fragment.scheduleShareWithPermission();
    }

    public static void shareImage(ShareDialogFragment fragment) {
        fragment.launchShareIntent();
    }

    public void scheduleShareWithPermission() {
        // The work runs 150 ms later on the Handler's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Below API 33 a missing WRITE_EXTERNAL_STORAGE grant triggers a request with code
                // 123456 and skips sharing this time; on API 33 and above, or once granted, the
                // share runs. Without an activity the else branch is taken, but launchShareIntent
                // then does nothing.
                if (getActivity() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123456);
                } else {
                    shareImage(ShareDialogFragment.this);
                }

                // Dismissed in both branches; the try absorbs failures such as dismissing after
                // the fragment's state has been saved.
                try {
                    dismiss();
                } catch (Exception ignored) {

                }
            }
        }, 150);
    }


    public void launchShareIntent() {
        if (getActivity() != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            Uri uri = createShareImage();
            if (uri != null) {
                // Storing the new uri deletes the previous shared entry unless the same uri comes
                // back, so an entry written over in place is kept.
                replaceShareUri(uri);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                // Game 37 uses the card text; other games use Td for 31 or Ud for any other id,
                // followed by the store link.
                String text = (gameId == 37 ? getShareText() : getActivity().getResources().getString(gameId == 31 ? StringIds2.Td : StringIds2.Ud) + " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser is titled with string y2.
                startActivity(Intent.createChooser(shareIntent, getString(StringIds2.y2)));
            }
        }
    }

    public Uri createShareImage() {
        try {
            if (getActivity() != null && shareView != null) {
                // The file name carries the current date, so captures made on the same day share
                // one name.
                String shareTitle = "goal_streak_share_" + AppUtils.formatDate(AppUtils.getCurrentDate(), "yyyy-MM-dd") + ".jpg";

                // The bitmap takes the card's current size; a width or height of 0 makes
                // createBitmap throw, and the method then returns null.
                Bitmap screenBitmap = Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenBitmap);
                shareView.draw(canvas);

                // The day's image is written over when it exists, else inserted. storeImage
                // returns null on failure. Uri.parse then throws, so the method returns null.
                return Uri.parse(DailyChallengeFragment.storeImage(getActivity().getContentResolver(), screenBitmap, shareTitle));
            }
        } catch (Exception ex) {
            new StringBuilder().append(ex.getMessage()).append(" ");
        }
        return null;
    }
}
