package app.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvotix.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.res.R;

/**
 * Last step of a new avatar: shows avatar.jpg and saves it as the profile photo, big.png. Source
 * 1 is a camera photo, 2 a gallery pick.
 */
public class EditPhotoFragment extends Fragment {
    public int source;

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Writes big.png, closes this screen and refreshes the edit-profile screen. When big.png cannot
     * be written, a message says the photo was not saved, and the screen still closes.
     */
    public void savePhoto() {
        Bitmap photo = BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), "avatar.jpg").getAbsolutePath());
        if (photo != null) {
            try (FileOutputStream out = new FileOutputStream(new File(getActivity().getFilesDir(), "big.png"))) {
                if (!photo.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("big.png not written");
                }
            } catch (IOException e) {
                Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        }
        AppUtils.removeFragment(getActivity(), this);
        Fragment editProfile = getActivity().getSupportFragmentManager().findFragmentByTag("performance_edit_profile_fragment_tag");
        if (editProfile != null) {
            ((EditProfileFragment) editProfile).refreshProfilePhoto();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The preview hands over to this screen.
        AppUtils.removeFragmentByTag(getActivity(), "performance_show_photo_fragment_tag", false);
        ((ImageView) view.findViewById(R.id.edit_photo_image)).setImageBitmap(
                BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), "avatar.jpg").getAbsolutePath()));
        view.findViewById(R.id.edit_photo_save).setOnClickListener(v -> savePhoto());
    }
}
