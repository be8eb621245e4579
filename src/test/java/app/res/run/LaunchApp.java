/*
 * Turns a Robolectric test run into an interactive session. main() runs the single test through
 * JUnitCore and exits with 1 if it failed. run() tries to start an invite server on the port of
 * the configured invite URL, launches the manifest's launcher activity, then reads stdin line by
 * line, acting each time on the activity that current() brings to the front. After each command
 * the loop idles the looper, lays out the front windows again, draws frames around a second idle
 * and prints the view tree. The static stack and askedPermission carry the task and the last
 * answered permission request from one command to the next.
 */
package app.res.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as Robolectric hosts it: resolves the launcher activity from the manifest,
 * starts it on a common phone screen, prints what the screen shows and writes a screenshot, then reads commands
 * from stdin: tap <id> or tap "<text>", type <id> <text>, swipe <id> <dx> <dy>, allow / deny (a permission request),
 * back, print, shot [file], wait [ms], quit. Ids are the app's or Android's own.
 * Not a test: run through its main() (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {

    /** An activity of the task and the start that made it (null for the first). */
    private record Task(ActivityController<? extends Activity> controller, IntentForResult started) {
    }

    /** The activities started, the one in front last, and the permission request last shown to the user. */
    private static final List<Task> stack = new ArrayList<>();
    /**
     * Set when a request is answered; print and answerPermission compare requests by identity, so
     * the same request object is not offered or answered twice.
     */
    private static Object askedPermission;

    public static void main(String[] args) {
        // Running the class through JUnitCore gives it Robolectric's sandbox, so Android classes
        // behave as they do in a test.
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // A quit command returns from the test normally, so a session that ends with quit exits
        // with 0.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            // The port comes from the invite URL resource; any exception is printed and the
            // session continues without the server.
            new invite.FamilyInviteServer(android.net.Uri.parse(context.getString(app.res.R.string.family_invite_url)).getPort());
        } catch (Exception e) {
            System.out.println("family invite server not started: " + e);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // Only the first match is used when the manifest declares several launcher activities.
        String name = found.isEmpty() ? null : found.get(0).activityInfo.name;
        if (name == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setClassName makes the launch intent explicit while it keeps ACTION_MAIN and the
        // launcher category; setup() takes the activity through create, start, post-create, resume
        // and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, main.setClassName(context, name)).setup();
        idle();
        // The bottom task has no starting request, so started is null; current() never pops it,
        // because it only pops while more than one task is on the stack.
        stack.add(new Task(controller, null));
        Activity activity = controller.get();
        System.out.println("Started " + name);
        print(activity);
        shot(activity, "screen.png");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.println("> tap <id> | tap \"<text>\" | type <id> <text> | swipe <id> <dx> <dy> | allow | deny | back | print | shot [file] | wait [ms] | quit");
        while ((line = in.readLine()) != null) {
            // Splitting into at most three parts keeps the text of type whole in parts[2], spaces
            // included, and swipe's two numbers arrive together in parts[2] to be split again.
            String[] parts = line.trim().split("\\s+", 3);
            // A blank line trims to "", whose split gives one empty part; it is skipped without
            // the idle and print that follow every other command.
            if (parts[0].isEmpty()) {
                continue;
            }
            // Looks up the front activity again before each command, since the previous one may
            // have started or finished an activity.
            activity = current();
            try {
                switch (parts[0]) {
                    case "tap":
                        // substring(3) drops "tap" and keeps the rest whole, so quoted text may
                        // contain spaces; every quote mark is removed later, not just the outer
                        // pair.
                        String what = line.trim().substring(3).trim();
                        View v = what.startsWith("\"") ? withText(root(activity), what.replace("\"", "")) : find(activity, what);
                        // Quoted text is looked for in the front window first, then in the
                        // activity's own window, which reaches a label behind a dialog.
                        if (v == null && what.startsWith("\"")) {
                            v = withText(activity.getWindow().getDecorView(), what.replace("\"", ""));
                        }
                        // Climbs to the nearest clickable ancestor, so tapping a label inside a
                        // clickable row clicks the row; if no ancestor is clickable, the climb
                        // ends at the top view and clicks that.
                        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                            v = (View) v.getParent();
                        }
                        System.out.println(v == null ? "no view " + what : "tapped " + what + ": " + v.performClick());
                        break;
                    case "type":
                        // Without an id, parts[1] throws ArrayIndexOutOfBoundsException, and the
                        // catch below prints it as an error.
                        View e = find(activity, parts[1]);
                        if (e instanceof TextView) {
                            ((TextView) e).setText(parts.length > 2 ? parts[2] : "");
                            System.out.println("typed into " + parts[1]);
                        } else {
                            System.out.println("no text field " + parts[1]);
                        }
                        break;
                    case "swipe":
                        // Both offsets are needed: with only one number, both fall back to 0. For
                        // example, "swipe pager -300 0" drags 300 px to the left, and a bad number
                        // is reported through the catch.
                        String[] d = parts.length > 2 ? parts[2].split("\\s+") : new String[0];
                        System.out.println(swipe(find(activity, parts[1]), d.length > 1 ? Float.parseFloat(d[0]) : 0, d.length > 1 ? Float.parseFloat(d[1]) : 0));
                        break;
                    case "allow":
                    case "deny":
                        answerPermission(activity, parts[0].equals("allow"));
                        break;
                    case "back":
                        // The window in front takes it: a showing dialog of the activity in front, else the activity.
                        root(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        root(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        System.out.println("back");
                        break;
                    case "print":
                        break;
                    case "shot":
                        shot(activity, parts.length > 1 ? parts[1] : "screen.png");
                        break;
                    case "wait":
                        // Sleeps in real time and moves the looper clock by the same slice, so
                        // other threads also get wall time; wait 250 runs slices of 100, 100 and
                        // 50 ms.
                        for (long ms = parts.length > 1 ? Long.parseLong(parts[1]) : 1000; ms > 0; ms -= 100) {
                            Thread.sleep(Math.min(ms, 100));
                            ShadowLooper.idleMainLooper(Math.min(ms, 100), java.util.concurrent.TimeUnit.MILLISECONDS);
                        }
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("unknown command " + parts[0]);
                }
            } catch (RuntimeException ex) {
                // Only runtime exceptions are caught; an IOException from shot leaves run() and
                // ends the session as a failed test.
                System.out.println("error: " + ex);
            }
            idle();
            activity = current();
            // Both windows are laid out again because a dialog in front has its own view tree;
            // with no dialog, the same tree is simply laid out twice.
            relayout(activity.getWindow().getDecorView());
            relayout(root(activity));
            // One frame is drawn before the second idle and one after, so drawn animations and
            // scrolls see the clock on both sides of the advance.
            frame(activity);
            idle();
            frame(activity);
            print(activity);
        }
    }

    /**
     * Lays the window out afresh. A layout request made while the host lays out (a pager page
     * resuming and showing the footer) can be lost here; a device would lay out again.
     */
    private static void relayout(View v) {
        // forceLayout marks every view in the tree for a fresh measure and layout, and
        // requestLayout then asks the parents for a traversal, which the next idle runs.
        v.forceLayout();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            relayout(((ViewGroup) v).getChildAt(i));
        }
        v.requestLayout();
    }

    /** A person takes about a second between two steps: the app's clock moves on as much. */
    private static void idle() {
        // Only the main looper is advanced; nothing waits for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * The activity now in front, kept as the system keeps a task: a started activity goes on top of
     * the one that started it; a finished one is dropped, and the one behind resumes with its result
     * for the request code it started it with.
     */
    private static Activity current() {
        while (true) {
            // Repeats until the front activity has neither started nor finished anything, idling a
            // second after each change it handles.
            ActivityController<? extends Activity> front = stack.get(stack.size() - 1).controller();
            // Each call takes one started intent off the front's queue, so several starts are
            // handled one per pass.
            IntentForResult next = shadowOf(front.get()).getNextStartedActivityForResult();
            // An intent without a component, such as an implicit one, is consumed by the call
            // above and otherwise ignored.
            if (next != null && next.intent.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
                    System.out.println("Started " + cls.getName());
                    // Pause, build and resume the new activity, then stop the old one: the order a
                    // device follows when one activity covers another.
                    front.pause();
                    stack.add(new Task(Robolectric.buildActivity(cls, next.intent).setup(), next));
                    front.stop();
                } catch (ClassNotFoundException e) {
                    // The intent is already consumed, so a missing class is reported once and is
                    // not retried.
                    System.out.println("cannot start " + next.intent.getComponent().getClassName());
                }
            } else if (next == null && front.get().isFinishing() && stack.size() > 1) {
                Task done = stack.remove(stack.size() - 1);
                ActivityController<? extends Activity> behind = stack.get(stack.size() - 1).controller();
                // Same order as a device: pause the activity that leaves, restart and resume the
                // one behind, then stop and destroy the one that left.
                front.pause();
                behind.restart();
                // Plain starts record a request code of -1; a start for result passes its result,
                // under the intent it was started with, to the activity behind before that
                // activity resumes.
                if (done.started().requestCode >= 0) {
                    shadowOf(behind.get()).receiveResult(done.started().intent, shadowOf(front.get()).getResultCode(), shadowOf(front.get()).getResultIntent());
                }
                behind.resume();
                front.stop().destroy();
            } else if (next == null) {
                // Drops and destroys activities behind the front that finished while covered,
                // working from the top down so the indices still to visit stay valid.
                for (int i = stack.size() - 2; i >= 0; i--) {
                    if (stack.get(i).controller().get().isFinishing()) {
                        stack.remove(i).controller().destroy();
                    }
                }
                return front.get();
            }
            idle();
        }
    }

    /** The system's permission dialog: the answer reaches the activity as it would on a device. */
    private static void answerPermission(Activity activity, boolean allow) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // If the latest request is the one already answered, a repeated allow or deny does
        // nothing.
        if (request == null || request == askedPermission) {
            System.out.println("no permission request");
            return;
        }
        askedPermission = request;
        // A new int array holds zeros and PERMISSION_GRANTED is 0, so allow needs no fill; deny
        // fills every slot with PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            // Granting through the shadow application makes later permission checks see the
            // permission; deny leaves the existing grants unchanged.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        ActivityController<? extends Activity> front = stack.get(stack.size() - 1).controller();
        // The result arrives between a pause and a resume, as it would when the system's
        // permission dialog covers the activity.
        front.pause();
        // The "@android:requestPermissions:" who string sends the result to
        // onRequestPermissionsResult, which is how Activity routes the answers to its own
        // permission requests.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        front.resume();
        System.out.println((allow ? "allowed " : "denied ") + String.join(", ", request.requestedPermissions));
    }

    /** Drags a finger across the window from the view's visible centre by (dx, dy) pixels, in ten steps. */
    private static String swipe(View v, float dx, float dy) {
        if (v == null) {
            return "no view";
        }
        // All events share one down time, the moves come 20 ms apart and the up 20 ms after the
        // last move, so the gesture spans 220 ms of event time without moving the looper clock.
        long t = android.os.SystemClock.uptimeMillis();
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        // Starts at the centre of the part of the view that is on screen, so a half-hidden view is
        // grabbed where it shows.
        float x = r.exactCenterX(), y = r.exactCenterY();
        // The events go to the root view, so whichever views lie under the finger receive them
        // through normal dispatch.
        v = v.getRootView();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i moves by i/10 of the offset: with dx = -300, x moves by -30, -60, and so on
            // down to -300.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return "swiped";
    }

    /** The view with that id (the app's, else Android's) that the user can see: the top window first (a dialog over the activity). */
    private static View find(Activity activity, String idName) {
        View v = null;
        // The app's package is tried first, so an app id hides an Android id with the same name;
        // getIdentifier gives 0 for a name the package lacks.
        for (String pkg : new String[] {activity.getPackageName(), "android"}) {
            int id = activity.getResources().getIdentifier(idName, "id", pkg);
            // Once a view has been found, or the id does not exist, the remaining lookups keep the
            // current value.
            v = v != null || id == 0 ? v : shown(root(activity), id);
            v = v != null || id == 0 ? v : shown(activity.getWindow().getDecorView(), id);
        }
        return v;
    }

    /** The visible text view showing exactly that text. */
    private static View withText(View v, String text) {
        // A hidden or off-screen view hides its whole subtree, and the first match in depth-first
        // order wins.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view with that id that is visible, has visible ancestors
     * and has some area on screen; an id repeated in a list yields its first such match.
     */
    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Shows the latest request until it is answered, which prompts the user to type allow or
        // deny.
        if (request != null && request != askedPermission) {
            System.out.println("  The app asks for " + String.join(", ", request.requestedPermissions) + ": answer allow or deny");
        }
        dump(activity.getWindow().getDecorView(), "  ");
        // root() returns the decor view itself when no dialog shows, so a different view means a
        // dialog is in front and gets its own listing.
        if (root(activity) != activity.getWindow().getDecorView()) {
            System.out.println("== dialog");
            dump(root(activity), "  ");
        }
    }

    /** The window in front: the last shown dialog of the activity in front that still shows, else that activity's. */
    private static View root(Activity activity) {
        View front = activity.getWindow().getDecorView();
        // Each matching dialog replaces the earlier pick, so the latest entry in the list that
        // still shows wins, and dialogs of other activities are skipped.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.content.Context owner = dialog.getContext();
            // Activity is itself a ContextWrapper, so the unwrapping stops on reaching this
            // activity instead of going past it to its base context.
            while (owner instanceof android.content.ContextWrapper && owner != activity) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            front = dialog.isShowing() && owner == activity ? dialog.getWindow().getDecorView() : front;
        }
        return front;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // A view with neither an id name nor text prints nothing, and its children keep the same
        // indent, so only views worth naming add a level.
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id that is not a resource, such as one from
                // View.generateViewId, and such a view prints without an id.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        String text = "";
        if (v instanceof EditText) {
            // Edit fields show their text in brackets even when empty, so empty inputs still
            // appear in the dump.
            text = " [" + ((EditText) v).getText() + "]";
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            text = " \"" + ((TextView) v).getText() + "\"";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), id.isEmpty() && text.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    /** Draws the window in front, as the screen's frames do: scrolls and animations move on to the clock's time. */
    private static Bitmap frame(Activity activity) {
        View root = root(activity);
        // A window that has not been laid out has size 0, and createBitmap rejects sizes below 1,
        // so at least a 1×1 bitmap is drawn.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    private static void shot(Activity activity, String file) throws Exception {
        // The path is relative to the process's working directory; the quality argument is ignored
        // for lossless PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }
}
