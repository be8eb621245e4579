/*
 * Shows a candidate profile photo and lets the user accept or discard it; accepting writes it to
 * avatar.jpg in the app's files directory and then opens EditPhotoFragment on top. source selects
 * where the preview comes from (1: the existing avatar.jpg, 2: photoUri) and is passed on to the
 * editor, so callers must set it, and photoUri for source 2, before the view is created. Every
 * exit (background tap, close icon, hardware back) goes through a discard confirmation. Confirming
 * removes this fragment, plus the take-photo fragment for source 1, and asks the edit-profile
 * fragment to reload its photo. On an orientation change the layout is re-inflated into the
 * existing root and bound again.
 */
package app.account;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileOutputStream;

import app.dialog.ConfirmDialog;
import app.res.ViewIds;
import com.norvotix.utils.AppUtils;

public class AvatarFragment extends Fragment {
    public Uri photoUri;
    /**
     * source picks the preview branch in bindViews; any value other than 1 or 2 leaves the title
     * and image unset. orientation holds the orientation the current layout was built for, so
     * onConfigurationChanged rebuilds only on a real change.
     */
    public int source, orientation;
    /**
     * Written by saveAvatar and read straight after it by the done handler. It is reset at the
     * start of each save, so an earlier failure does not block a later attempt.
     */
    private boolean avatarSaveFailed;

    /**
     * These static helpers are what the listeners below call. Each one forwards to the instance
     * method of the fragment it is given.
     */
    public static void onBackRequested(AvatarFragment fragment) {
        fragment.showDiscardDialog();
    }

    public static int getSource(AvatarFragment fragment) {
        return fragment.source;
    }

    public static void finishPicker(AvatarFragment fragment) {
        fragment.closePhotoPicker();
    }

    private void closePhotoPicker() {
        if (getActivity() != null) {
            //clean up
            if (source == 1) {
                AppUtils.removeFragmentByTag(getActivity(), "performance_take_photo_fragment_tag", false);
            }

            AppUtils.removeFragment(getActivity(), this);

            // Looks up the EditProfileFragment that ProfileFragment adds under this tag. If it is
            // still open, it reloads the profile photo so the saved avatar shows without reopening
            // it.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("performance_edit_profile_fragment_tag");
            if (fragment != null) {
                ((EditProfileFragment) fragment).refreshProfilePhoto();
            }
        }
    }

    private void bindViews(View parent) {
        //background click asks before closing
        RelativeLayout background_rl = parent.findViewById(app.res.ResourceIds.background_rl);
        background_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackRequested(AvatarFragment.this);
            }
        });

        TextView title_tv = parent.findViewById(app.res.ResourceIds.avatar_title_tv);

        ImageView avatar_ci = parent.findViewById(app.res.ResourceIds.avatar_image_ci);
        switch (source) {
            case 1:
                title_tv.setText(app.res.StringIds2.avatar_title);

                // saveAvatar rewrites avatar.jpg in place, so both Glide caches are skipped here.
                // A cached copy under the same path would show the previous image.
                com.bumptech.glide.Glide.with(getActivity())
                        .load(getActivity().getFilesDir().getAbsolutePath() + "/avatar.jpg")
                        .skipMemoryCache(true)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(avatar_ci);
                break;
            case 2:
                title_tv.setText(app.res.StringIds2.avatar_title);

                // A picked image is center-cropped to the view. Whatever drawable this load leaves
                // in avatar_ci is what saveAvatar later reads from the view.
                com.bumptech.glide.Glide.with(getActivity())
                        .load(photoUri)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(avatar_ci);
                break;
        }

        ImageView close_ci = parent.findViewById(app.res.ResourceIds.avatar_close_ci);
        close_ci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackRequested(AvatarFragment.this);
            }
        });

        ImageView done_ci = parent.findViewById(app.res.ResourceIds.avatar_done_ci);

        done_ci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed image is written to avatar.jpg before the editor opens. If the
                // write fails, a message says so and the editor is not opened.
                saveAvatar(getActivity(), avatar_ci);
                if (avatarSaveFailed) {
                    Toast.makeText(getActivity(), app.res.StringIds2.generic_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The editor is added on top of this fragment rather than replacing it, with no
                // animation. It gets the same source value this fragment was given.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                EditPhotoFragment editor = new EditPhotoFragment();
                editor.setSource(getSource(AvatarFragment.this));
                ft.setCustomAnimations(0, 0);
                ft.add(app.res.ResourceIds.fragment_container, editor, "performance_edit_photo_fragment_tag").commit();
            }
        });
    }

    /**
     * Every close path shows this dialog, with an empty title. Confirming closes the picker;
     * cancelling leaves this fragment in place.
     */
    private void showDiscardDialog() {
        ConfirmDialog confirm = new ConfirmDialog(getActivity());
        confirm.show("", getResources().getString(app.res.StringIds2.discard_photo_message), getResources().getString(app.res.StringIds2.discard_photo_confirm), getResources().getString(app.res.StringIds2.discard_photo_cancel), false);
        confirm.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onCancel() {
                return false;
            }

            @Override
            public boolean onConfirm() {
                finishPicker(AvatarFragment.this);
                return false;
            }
        });
    }

    /**
     * The root view must be focusable in touch mode and hold focus, or it receives no key events
     * and back would skip the discard dialog. Only ACTION_UP is handled, so one press opens one
     * dialog. Returning true consumes the event so it is not passed on.
     */
    public void registerBackKey() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        onBackRequested(AvatarFragment.this);
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Works only when the ImageView holds a BitmapDrawable. Any other drawable throws
     * ClassCastException, which is logged and recorded, and nothing is written. The file is written as JPEG
     * at quality 85, replacing avatar.jpg.
     */
    public void saveAvatar(Context context, ImageView imageView) {
        avatarSaveFailed = false;
        // With no view or no drawable, nothing is written and the flag stays false, so the done
        // handler goes on to open the editor.
        if (imageView != null && imageView.getDrawable() != null) {
            try {
                // A drawable that is not a BitmapDrawable fails at this cast and lands in the
                // catch below.
                Bitmap avatar = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                if (avatar != null) {
                    // Opening the stream truncates any existing avatar.jpg. try-with-resources
                    // closes the stream even when compress throws.
                    try (FileOutputStream fos = new FileOutputStream(context.getFilesDir().getAbsolutePath() + "/avatar.jpg")) {
                        // compress returns false when it cannot encode the bitmap. That counts as
                        // a failure, the same as an exception.
                        if (!avatar.compress(Bitmap.CompressFormat.JPEG, 85, fos)) {
                            avatarSaveFailed = true;
                        }
                    }
                }
            } catch (Exception e) {
                avatarSaveFailed = true;
                android.util.Log.e("AvatarFragment", "avatar not saved", e);
            }
        }
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setPhotoUri(Uri uri) {
        this.photoUri = uri;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The back listener is registered again after a 150 ms delay on every configuration
        // change, so it attaches to the view that exists after any rebuild below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerBackKey();
            }
        }, 150);

        // Only a real orientation change rebuilds the layout; other configuration changes keep the
        // current views.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;

            try {
                ViewGroup parent = (ViewGroup) getView();
                if (parent != null && getActivity() != null) {
                    // The root returned by getView() is kept. Its children are cleared, and a
                    // freshly inflated layout is bound and added inside it, so the listeners point
                    // at the new views.
                    parent.removeAllViewsInLayout();

                    View newView = onCreateView(getActivity().getLayoutInflater(), parent, null);
                    if (newView != null) {
                        bindViews(newView);
                        parent.addView(newView);
                    }
                }
            } catch (NullPointerException e) {}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBackKey();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        // Records the starting orientation so the first onConfigurationChanged compares against
        // the layout that was actually built.
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.fragment_avatar, container, false);
    }
}
