/*
 * Drives custom widgets inside a Robolectric activity: SmartEditText's back-key event,
 * speechMicView's pulsing show and hide, StarProgressView's animated fill and CircleProgressView's
 * selection, labels, percent mode and saved state. Each test hosts the view alone in a fresh
 * FrameLayout through host(), then advances the main looper so animations and posted work run
 * before the checks. For the key test the test object itself subscribes to EventBus and collects
 * ImeBackEvent posts in heard.
 */
package com.norvotix.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.R;

import com.norvotix.widgets.circleProgress.CircleProgressView;

import events.ImeBackEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * Filled by onMessageEvent only while this test object is registered with the default
     * EventBus.
     */
    public final List<ImeBackEvent> heard = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(ImeBackEvent event) {
        heard.add(event);
    }

    /**
     * JUnit builds a new test object for each test method, so each test gets a freshly set-up
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** Shows the view in a plain screen, size by size pixels. */
    private void host(View view, int size) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, size, size);
        activity.setContentView(root);
        // Idling lets layout and any posted work run, so the view is attached and sized before the
        // test acts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyReleasedInTheFieldTellsTheGameToExit() {
        SmartEditText field = new SmartEditText(activity, null);
        host(field, 300);
        EventBus.getDefault().register(this);
        try {
            // A back press is not consumed on the way down and posts nothing; an Enter release
            // posts nothing either; only the back release posts one event, of type 1.
            assertFalse(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertTrue(heard.isEmpty());
            assertFalse(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
            assertEquals(1, heard.size());
            assertEquals(1, heard.get(0).getType());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this object
            // subscribed for later tests.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void micPulsesWhileShownAndClearsWhenHidden() {
        speechMicView mic = new speechMicView(activity, null);
        host(mic, 400);
        mic.configure(0xff0000ff, 0xffff0000, 400);
        mic.show();
        assertEquals(View.VISIBLE, mic.getVisibility());
        assertEquals(7, mic.getChildCount());
        // Advances well past the start of the pulse, so the check below sees the state after the
        // ring chain has run rather than before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The ring chain ran from the outer circle to the inner one and queued the next pulse.
        assertNotNull(mic.pulseTask);

        mic.hide();
        // Hiding is checked only after two more seconds, once its work has run and the rings are
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, mic.getVisibility());
        assertEquals(0, mic.getChildCount());
    }

    @Test
    public void micShownAgainRightAfterHideStaysShown() {
        speechMicView mic = new speechMicView(activity, null);
        host(mic, 400);
        mic.show();
        mic.hide();
        mic.show();
        // The hide queued between the two shows must not win: 400 ms later the mic is still
        // visible with all seven children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, mic.getVisibility());
        assertEquals(7, mic.getChildCount());
    }

    @Test
    public void starProgressFillsToItsValueWithTheStarAtTheEdge() {
        StarProgressView stars = new StarProgressView(activity, null);
        host(stars, 400);
        stars.setUpProgress(2, 0.42f, true);
        ProgressBar bar = (ProgressBar) stars.getChildAt(0);
        // Before showProgress the bar stays at 0; after it, the value 0.42 reaches the bar as 420,
        // a factor of 1000.
        assertEquals(0, bar.getProgress());
        stars.showProgress(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        bar = (ProgressBar) stars.getChildAt(0);
        assertEquals(420, bar.getProgress());
        View edge = stars.findViewById(R.id.view_start);
        // The edge view's width percent equals the progress fraction, which places the star where
        // the fill ends.
        assertEquals(0.42f, ((ConstraintLayout.LayoutParams) edge.getLayoutParams()).matchConstraintPercentWidth, 0.001f);
        assertEquals(3, stars.getChildCount());
    }

    @Test
    public void circleProgressShowsTheSelectedItemAndSurvivesARestore() {
        CircleProgressView circle = new CircleProgressView(activity, null);
        // The view needs an id for saveHierarchyState to store and restore its state.
        circle.setId(R.id.progressView + 1);
        host(circle, 400);
        CircleProgressView.ProgressItem words = new CircleProgressView.ProgressItem(1, "Words", -1, -1);
        words.setValue(1234);
        words.setAngle(0.5f);
        CircleProgressView.ProgressItem time = new CircleProgressView.ProgressItem(2, "Time", -1, -1);
        time.setValue(30);
        time.setSubValue(5);
        circle.setItems(new ArrayList<>(Arrays.asList(words, time)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A new layout selects the first item of type 2.
        assertEquals("30", circle.mainValueView.getText().toString());
        assertEquals(activity.getString(R.string.mainLabelTypeTwo), circle.mainLabelView.getText().toString());
        assertEquals("5", circle.subValueView.getText().toString());

        circle.setCurrentSelected(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 1234 is shown with a space between the thousands, and angle 0.5 comes out as -180, that
        // is 0.5 × -360.
        assertEquals("1 234", circle.mainValueView.getText().toString());
        assertEquals("Words", circle.mainLabelView.getText().toString());
        // Words has no sub value set, and its sub value line is gone rather than blank.
        assertEquals(View.GONE, circle.subValueView.getVisibility());
        assertEquals(-180f, circle.currentItem.getAngle(), 0.01f);

        // Rebuilding the screen (a rotation) restores the saved view state without a crash.
        SparseArray<Parcelable> state = new SparseArray<>();
        circle.saveHierarchyState(state);
        circle.restoreHierarchyState(state);
    }

    @Test
    public void circleProgressInPercentModeShowsThePercentage() {
        CircleProgressView circle = new CircleProgressView(activity, null);
        // Mode 2 is set before the view is hosted; with angle 0.5 the percent view then reads 50%.
        circle.mode = 2;
        host(circle, 400);
        CircleProgressView.ProgressItem time = new CircleProgressView.ProgressItem(2, "Time", -1, -1);
        time.setAngle(0.5f);
        circle.setItems(new ArrayList<>(Arrays.asList(time)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("50%", circle.percentView.getText().toString());
    }
}
