package app.account;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.res.R;
import db.AnalyticsEvent;

/**
 * Edit-profile screen opened from the profile: the profile photo (big.png), a new one taken with
 * the camera or picked from the gallery (MainActivity hears the pick, request 911).
 */
public class EditProfileFragment extends Fragment {
    public ImageView avatarIV;

    /** Shows big.png, or the default avatar while there is none. */
    public void refreshProfilePhoto() {
        if (getActivity() != null && avatarIV != null) {
            File file = new File(getActivity().getFilesDir(), "big.png");
            if (file.exists()) {
                avatarIV.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } else {
                avatarIV.setImageResource(R.drawable.default_avatar);
            }
        }
        registerBackKey();
    }

    /** The camera screen took the back key; this screen takes it again. */
    public void onCameraClosed() {
        registerBackKey();
    }

    public void registerBackKey() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && getActivity() != null) {
                    AppUtils.removeFragment(getActivity(), this);
                    // Flag 7 brings the dashboard's bottom navigation back.
                    EventBus.getDefault().post(new AnalyticsEvent(7));
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        avatarIV = view.findViewById(R.id.edit_profile_avatar);
        view.findViewById(R.id.edit_profile_take_photo).setOnClickListener(v -> getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.mainActivityContainer, new AvatarCaptureFragment(), "performance_take_photo_fragment_tag").commit());
        view.findViewById(R.id.edit_profile_choose_photo).setOnClickListener(v -> getActivity().startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 911));
        refreshProfilePhoto();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBackKey();
    }
}
