/*
 * Runs a front-camera screen that saves one photo as avatar.jpg in the app's files directory,
 * opens AvatarFragment, and then closes itself. onViewCreated binds the views and then either
 * starts the camera or asks for the camera permission. When the permission is granted, startCamera
 * fetches the camera provider asynchronously and bindCamera attaches preview, capture and analysis
 * to this fragment's lifecycle. Every way out, whether back key, root tap, denied permission or
 * saved photo, goes through exitScreen, which removes this fragment and tells the edit-profile
 * fragment that the camera has closed.
 */
package app.account;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.res.R;

import com.norvotix.utils.AppUtils;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutionException;

import app.dialog.ErrorDialog;

public class AvatarCaptureFragment extends Fragment {

    /**
     * Assigned by bindViews; previewView is cleared again in onDestroyView.
     */
    public PreviewView previewView;
    public ImageView captureButton;
    /**
     * Pending provider request; null before startCamera runs and after onDestroyView.
     */
    public ListenableFuture<ProcessCameraProvider> cameraFuture;

    /**
     * Does nothing while detached. The cast assumes that whatever fragment holds the edit-profile
     * tag is an EditProfileFragment.
     */
    private void exitScreen() {
        if (getActivity() != null) {
            AppUtils.removeFragment(getActivity(), AvatarCaptureFragment.this);

            Fragment profileFragment = getActivity().getSupportFragmentManager().findFragmentByTag("performance_edit_profile_fragment_tag");

            if (profileFragment != null) {
                ((EditProfileFragment) profileFragment).onCameraClosed();
            }
        }
    }

    private void bindViews(View v) {
        previewView = v.findViewById(R.id.sacPreviewView);
        captureButton = v.findViewById(R.id.sacCaptureImage);

        // The screen's root layout acts as the close control, so a tap that no child consumes
        // leaves the screen.
        RelativeLayout backKey = (RelativeLayout) v.findViewById(R.id.mainScreen);

        backKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitScreen();
            }
        });
    }

    /**
     * Shows the capture button before the provider is ready, but its click listener is only set
     * later in bindCamera.
     */
    private void startCamera() {
        if (getActivity() != null) {
            captureButton.setVisibility(View.VISIBLE);

            cameraFuture = ProcessCameraProvider.getInstance(getActivity());

            // The listener runs on the main executor so that bindCamera can touch views. It fires
            // only once the future has completed, so get() does not block here.
            cameraFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProcessCameraProvider cameraProvider = cameraFuture.get();

                        bindCamera(cameraProvider);
                    }
                    catch (ExecutionException | InterruptedException | NullPointerException e) {
                        // On failure the trace is printed and nothing is bound, so the button
                        // stays visible with no click listener.
                        e.printStackTrace();
                    }
                }
            }, ContextCompat.getMainExecutor(getActivity()));
        }
    }

    /**
     * Called from onResume so focus is requested again each time the screen returns. Focus is
     * needed for key events to reach the listener. Reacting only to ACTION_UP makes one back press
     * exit once, and other keys return false so they keep propagating.
     */
    public void enableBackKey() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                exitScreen();
                                return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    public final void bindCamera(ProcessCameraProvider cameraProvider) {
        if (getActivity() == null)
            return;

        // Rotation is read from the display once, when binding.
        ImageCapture imageCapture = new ImageCapture.Builder() .setTargetRotation( getActivity( ).getWindowManager( ).getDefaultDisplay( ).getRotation( ) ) .build();

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {

                    // Every capture writes to the same path and overwrites the previous photo.
                    File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/avatar.jpg");
                    ImageCapture.OutputFileOptions.Builder outputFileOptionsBuilder = new ImageCapture.OutputFileOptions.Builder( file );

                    // Results arrive on the main executor, so the fragment transaction below runs
                    // on the main thread.
                    imageCapture.takePicture(outputFileOptionsBuilder.build(), ContextCompat.getMainExecutor(getActivity()), new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onError(@NonNull ImageCaptureException exc) {

                        }

                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            // The screen may have been left while the photo was saving.
                            if (getActivity() == null)
                                return;

                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                            // The photo screen is added before exitScreen removes this fragment.
                            Fragment photoFragment = new AvatarFragment();
                            ((AvatarFragment) photoFragment).setSource(1);

                            // Zero resource ids mean the add runs without an animation.
                            ft.setCustomAnimations(0,0);
                            ft.add(R.id.mainActivityContainer, photoFragment,
                                    "performance_show_photo_fragment_tag").commit();

                            exitScreen();
                        }
                    });
                }
            }
        });

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setBackpressureStrategy(0).build();

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Binds three use cases with this fragment as lifecycle owner, so the camera stops and
        // starts with the fragment.
        cameraProvider.bindToLifecycle(AvatarCaptureFragment.this, cameraSelector, imageAnalysis, imageCapture, preview);
    }

    /**
     * Also returns false while the fragment is detached.
     */
    public final boolean hasCameraPermission() {
        return getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both denial paths end in exitScreen: directly when a rationale may still be shown, or after
     * the dialog is dismissed through PermissionCallback.
     */
    public final void onPermissionResult(Boolean result) {
        if (result) {
            startCamera();
        }
        else {
            // Permission permanently denied: explain, then leave
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ErrorDialog errorDialog = new ErrorDialog();

                errorDialog.setListener(new PermissionCallback());
                errorDialog.show(getActivity(),
                              getResources().getString(R.string.camera_permission_activity_content_subtitle_one),
                              getResources().getString(R.string.camera_permission_activity_content_subtitle_two)
                             );
            }
            else {
                exitScreen();
            }
        }
    }

    /**
     * Registration happens here, from onViewCreated, which is before STARTED;
     * registerForActivityResult is not allowed after that point.
     */
    public final void requestCameraPermission() {
        ActivityResultLauncher<String> launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                                                                            result -> onPermissionResult(result)
                                                                           );

        launcher.launch(Manifest.permission.CAMERA);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avatar_capture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must come before startCamera, because startCamera and bindCamera use captureButton and
        // previewView.
        bindViews(view);

        if (hasCameraPermission()) {
            startCamera();
        }
        else {
            requestCameraPermission();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (cameraFuture != null) {
            // Dropping the reference lets a later startCamera create a fresh request.
            cameraFuture.cancel(true);
            cameraFuture = null;
        }

        previewView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        enableBackKey();
    }

    /**
     * Listener for the permission dialog; dismissing the dialog closes the camera screen.
     */
    public class PermissionCallback implements ErrorDialog.InfoListener {

        @Override
        public void onDismissed() {
            exitScreen();
        }
    }
}
