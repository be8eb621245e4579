package com.norvotix.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    public final List<ImeBackEvent> heard = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(ImeBackEvent event) {
        heard.add(event);
    }

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** Shows the view in a plain screen, size by size pixels. */
    private void host(View view, int size) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, size, size);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyReleasedInTheFieldTellsTheGameToExit() {
        SmartEditText field = new SmartEditText(activity, null);
        host(field, 300);
        EventBus.getDefault().register(this);
        try {
            assertFalse(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertTrue(heard.isEmpty());
            assertFalse(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
            assertEquals(1, heard.size());
            assertEquals(1, heard.get(0).getType());
        } finally {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The ring chain ran from the outer circle to the inner one and queued the next pulse.
        assertNotNull(mic.pulseTask);

        mic.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, mic.getVisibility());
        assertEquals(0, mic.getChildCount());
    }
}
