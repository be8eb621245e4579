/*
 * Tests the avatar flow that a signed-in user opens from the You tab, then the profile's edit
 * screen, then take photo. It passes through a capture screen, a preview screen and a photo
 * editor, each found in the fragment manager by tag. Capture writes avatar.jpg in the files
 * directory, accepting the preview rewrites it, and saving in the editor writes big.png. Other
 * tests cover discarding after a confirmation, saves that fail, leaving while a save is pending,
 * and camera denial with and without a rationale. Teardown goes through AccountTest.close, which
 * resets the sign-in and store singletons.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.res.R;

/**
 * The avatar screens, from the profile's edit screen in the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    /**
     * Set by openEditProfile, which every test calls first; teardown needs it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void stop() {
        AccountTest.close(controller);
    }

    /** A signed-in user opens the profile's edit screen from the You tab, then the camera. */
    private FragmentManager openEditProfile(boolean cameraAllowed) {
        // The permission is granted before the activity exists, so the capture screen opens at
        // once; without the grant it requests the permission and deny answers.
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The user is created and then signed in explicitly, so the dashboard starts with this
        // user current.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("avatar@mail.test", "secret1");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("avatar@mail.test", "secret1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tap(R.id.dash_menu_you);
        tap(R.id.profile_edit_ll);
        tap(R.id.edit_profile_take_photo);
        return activity.getSupportFragmentManager();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Glide loads off the main thread; waits until the preview shows the photo. */
    private void waitForPreview() throws InterruptedException {
        // Up to 100 rounds of 20 ms of real sleep, about 2 s in all, since Glide decodes on its
        // own thread. Each main-looper idle runs the posted callback that sets the drawable. A
        // timeout passes silently, and the assertions that follow then fail instead.
        for (int i = 0; i < 100 && ((android.widget.ImageView) activity.findViewById(R.id.avatar_image_ci)).getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void captureWritesAvatarAndAcceptingKeepsIt() throws Exception {
        FragmentManager fm = openEditProfile(true);
        tap(R.id.sacCaptureImage);

        // Capture alone has already written this file, before any button on the preview is
        // pressed.
        File avatar = new File(activity.getFilesDir(), "avatar.jpg");
        assertTrue(avatar.exists());
        assertNotNull(fm.findFragmentByTag("performance_show_photo_fragment_tag"));
        assertNull(fm.findFragmentByTag("performance_take_photo_fragment_tag"));
        assertEquals(activity.getString(R.string.avatar_title), ((TextView) activity.findViewById(R.id.avatar_title_tv)).getText().toString());

        waitForPreview();
        // Done writes the previewed drawable back to avatar.jpg, so the file then has content, and
        // opens the photo editor.
        tap(R.id.avatar_done_ci);
        assertTrue(avatar.length() > 0);
        assertNotNull(fm.findFragmentByTag("performance_edit_photo_fragment_tag"));

        // Saving writes big.png and removes the preview screen as well as the editor.
        tap(R.id.edit_photo_save);
        assertTrue(new File(activity.getFilesDir(), "big.png").exists());
        assertNull(fm.findFragmentByTag("performance_show_photo_fragment_tag"));
    }

    @Test
    public void leavingWhileThePhotoSavesDoesNotCrash() {
        FragmentManager fm = openEditProfile(true);
        // Clicks go straight to the capture screen's views without idling, so the leave on
        // mainScreen happens in the same turn as the capture. The pending transactions and posts
        // then run, and the preview must never be shown.
        View capture = fm.findFragmentByTag("performance_take_photo_fragment_tag").getView();
        capture.findViewById(R.id.sacCaptureImage).performClick();
        capture.findViewById(R.id.mainScreen).performClick();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("performance_show_photo_fragment_tag"));
    }

    @Test
    public void aPreviewThatCannotBeSavedSaysSoAndStays() throws Exception {
        FragmentManager fm = openEditProfile(true);
        tap(R.id.sacCaptureImage);
        waitForPreview();
        ((android.widget.ImageView) activity.findViewById(R.id.avatar_image_ci)).setImageDrawable(new android.graphics.drawable.ColorDrawable(0));
        tap(R.id.avatar_done_ci);
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertNull(fm.findFragmentByTag("performance_edit_photo_fragment_tag"));
        assertNotNull(fm.findFragmentByTag("performance_show_photo_fragment_tag"));
    }

    @Test
    public void aPhotoThatCannotBeSavedSaysSoAndTheEditorCloses() throws Exception {
        FragmentManager fm = openEditProfile(true);
        tap(R.id.sacCaptureImage);
        waitForPreview();
        tap(R.id.avatar_done_ci);
        // A directory named big.png makes writing the file fail; the editor still closes, with the
        // same generic toast.
        assertTrue(new File(activity.getFilesDir(), "big.png").mkdir());
        tap(R.id.edit_photo_save);
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertNull(fm.findFragmentByTag("performance_edit_photo_fragment_tag"));
    }

    @Test
    public void discardingAfterConfirmationRemovesThePreview() {
        FragmentManager fm = openEditProfile(true);
        tap(R.id.sacCaptureImage);

        // The first close asks and is refused, so the preview stays; the second close is confirmed
        // and removes it.
        tap(R.id.avatar_close_ci);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.question_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fm.findFragmentByTag("performance_show_photo_fragment_tag"));

        tap(R.id.avatar_close_ci);
        ShadowDialog.getLatestDialog().findViewById(R.id.question_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("performance_show_photo_fragment_tag"));
    }

    @Test
    public void deniedCameraShowsErrorOnlyWhenDeniedForGood() {
        FragmentManager fm = openEditProfile(false);
        // Denied with no rationale to show, which counts as denied for good: an error dialog shows
        // over the still-open capture screen, and its button closes that screen.
        deny();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertNotNull(fm.findFragmentByTag("performance_take_photo_fragment_tag"));
        error.findViewById(R.id.error_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("performance_take_photo_fragment_tag"));

        // Still askable later: the screen closes at once, with no dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        tap(R.id.edit_profile_take_photo);
        deny();
        assertTrue(ShadowDialog.getLatestDialog() == error);
        assertNull(fm.findFragmentByTag("performance_take_photo_fragment_tag"));
    }

    private void deny() {
        // Replays the last permission request to the activity with the same code and permissions
        // and a denied result, then runs what it posts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }
}
