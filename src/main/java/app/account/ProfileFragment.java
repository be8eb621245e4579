/*
 * Shows the signed-in user's profile from stored preferences and the files directory: name,
 * @username, email, a level icon, and the avatar from big.png. It offers sign-out behind a
 * confirmation dialog, and it opens EditProfileFragment on top under the tag that AvatarFragment
 * later uses to refresh that editor. While the host reports the email as unverified, a notice and
 * extra controls appear. Tapping the list reloads the Firebase user and then refreshProfile
 * re-reads everything, hiding those controls once verification is no longer needed. The host is
 * cast to both SignInActivity and MainActivity.
 */
package app.account;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseUser;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;

import app.dialog.ConfirmDialog;
import app.core.ClickBinder;
import events.EventMessage;
import app.res.ViewIds;
import org.greenrobot.eventbus.EventBus;

public class ProfileFragment extends Fragment {
    public TextView nameTV, passTV;
    public ImageView avatarIV, verifiedIV;
    public LinearLayout buttonContainerLL;

    public ProfileFragment() {
    }

    /**
     * Maps the stored difficulty 1–7 to its level drawable, so difficulty 3 returns level_3. A
     * value of 0, or any value outside these cases, gives -1.
     */
    public final int getCurrentLevelIcon() {
        int result = -1;

        switch (AppPreferences.getUserDifficulty(getActivity())) {
            case 0:
                result = -1;
                break;

            case 1:
                result = app.res.LayoutIds.level_1;
                break;
            case 2:
                result = app.res.LayoutIds.level_2;
                break;

            case 3:
                result = app.res.LayoutIds.level_3;
                break;

            case 4:
                result = app.res.LayoutIds.level_4;
                break;

            case 5:
                result = app.res.LayoutIds.level_5;
                break;

            case 6:
                result = app.res.LayoutIds.level_6;
                break;

            case 7:
                result = app.res.LayoutIds.level_7;
                break;
        }

        return result;
    }

    /**
     * Called after the user reload completes. It re-reads preferences and big.png rather than
     * using the bound values, so changes saved since binding appear.
     */
    public void refreshProfile() {
        if (getActivity() != null) {
            nameTV.setText(AppPreferences.getDisplayName(getActivity()));
            String username = AppPreferences.getUsername(getActivity());

            // An empty username leaves the previous @text in place; only bindViews reports a
            // missing username.
            if (!username.isEmpty()) {
                passTV.setText("@" + username);
            }

            File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/big.png");
            if (file.exists()) {
                avatarIV.setImageBitmap(BitmapFactory.decodeFile(getActivity().getFilesDir().getAbsolutePath() + "/big.png"));
                verifiedIV.setVisibility(View.VISIBLE);
            } else {
                avatarIV.setImageResource(app.res.LayoutIds.default_avatar);
                verifiedIV.setVisibility(View.GONE);
            }

            if (getActivity() != null) {
                // Once the host no longer needs email verification, the verification list and the
                // notice are hidden. notificationLL is null-checked because bindViews assigns it
                // only in the unverified branch.
                if (!((SignInActivity) getActivity()).needsEmailVerification()) {
                    if (buttonContainerLL != null) {
                        buttonContainerLL.setVisibility(View.GONE);
                    }

                    if (notificationLL != null) {
                        notificationLL.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void bindViews(View parent) {
        avatarIV = parent.findViewById(app.res.ResourceIds.profile_ci);
        verifiedIV = parent.findViewById(app.res.ResourceIds.profile_verified_ci);

        ImageView levelIV = parent.findViewById(app.res.ResourceIds.profile_level_ci);
        nameTV = parent.findViewById(app.res.ResourceIds.profile_name_tv);
        passTV = parent.findViewById(app.res.ResourceIds.profile_user_tv);

        ImageView levelIV2 = parent.findViewById(app.res.ResourceIds.profile_level_v_ci);
        TextView mailTV = parent.findViewById(app.res.ResourceIds.profile_mail_tv);

        //get user info
        String currentName = AppPreferences.getDisplayName(getActivity());
        String username = AppPreferences.getUsername(getActivity());
        String currentEmail = AppPreferences.getEmail(getActivity());

        //set user info
        File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/big.png");
        // The verified badge is tied to the same file as the avatar. Without big.png, the default
        // avatar shows and the badge is hidden.
        if (file.exists()) {
            avatarIV.setImageBitmap(BitmapFactory.decodeFile(getActivity().getFilesDir().getAbsolutePath() + "/big.png"));
            verifiedIV.setVisibility(View.VISIBLE);
        } else {
            avatarIV.setImageResource(app.res.LayoutIds.default_avatar);
            verifiedIV.setVisibility(View.GONE);
        }

        // An empty name or email hides its text view. An empty username calls
        // AppUtils.onUsernameMissing instead.
        if (currentName.isEmpty()) {
            nameTV.setVisibility(View.GONE);
        } else {
            nameTV.setText(currentName);
        }

        if (username.isEmpty()) {
            AppUtils.onUsernameMissing(getActivity());
        } else {
            passTV.setText("@" + username);
        }

        if (currentEmail.isEmpty()) {
            mailTV.setVisibility(View.GONE);
        } else {
            mailTV.setText(currentEmail);
        }

        //level icon
        if (!currentName.isEmpty() && currentEmail.isEmpty()) {
            // Only one of the two level views gets the icon. With a name but no email it goes to
            // levelIV; otherwise, for example when both are set, it goes to levelIV2.
            levelIV.setImageResource(getCurrentLevelIcon());
        } else {
            levelIV2.setImageResource(getCurrentLevelIcon());
        }

        new ClickBinder(parent.findViewById(app.res.ResourceIds.profile_sign_out_ll), true).setClickListener(new ClickBinder.ClickListener(){
            @Override
            public boolean onClick(View view) {
                // Sign-out runs only on confirm; cancel does nothing further.
                ConfirmDialog confirm = new ConfirmDialog(getContext());
                confirm.show(getResources().getString(app.res.StringIds2.sign_out_title), getResources().getString(app.res.StringIds2.sign_out_message), getResources().getString(app.res.StringIds2.sign_out_confirm), getResources().getString(app.res.StringIds2.sign_out_cancel), false);
                confirm.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                    @Override
                    public boolean onCancel() {
                        return false;
                    }

                    @Override
                    public boolean onConfirm() {
                        if (getActivity() != null) {
                            ((SignInActivity) getActivity()).signOut();
                        }

                        return false;
                    }
                });

                return false;
            }
        });

        //edit profile
        new ClickBinder(parent.findViewById(app.res.ResourceIds.profile_edit_ll), true).setClickListener(new ClickBinder.ClickListener(){
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    if (getActivity() != null) {
                        // EditProfileFragment is added over this fragment with enter and exit
                        // animations. commitAllowingStateLoss lets the commit go through even
                        // after the activity has saved its state. The tag matches the one
                        // AvatarFragment looks up to refresh the editor's photo.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(app.res.AttrIds.fragment_enter, app.res.AttrIds.fragment_exit);
                        ft.add(app.res.ResourceIds.fragment_container, new EditProfileFragment(), "performance_edit_profile_fragment_tag").commitAllowingStateLoss();

                        // The bottom navigation is hidden 200 ms later. The activity is checked
                        // again because it may have been detached by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).hideBottomNavigation();
                                }
                            }
                        }, 200);
                    }
                }

                return false;
            }
        });

        // Assigned here and shown or hidden in both branches below; refreshProfile uses it
        // afterwards.
        buttonContainerLL = parent.findViewById(app.res.ResourceIds.profile_list_ll);

        if (getActivity() != null && ((SignInActivity) getActivity()).needsEmailVerification()) {
            buttonContainerLL.setVisibility(View.VISIBLE);

            new ClickBinder(buttonContainerLL, true).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View v) {
                    if (getActivity() != null) {
                        // The reload fetches the Firebase user's account data again.
                        // refreshProfile runs when the task completes, whether it succeeded or
                        // failed.
                        if (((SignInActivity) getActivity()).isUserSignedIn()) {
                            FirebaseUser firebaseUser = ((SignInActivity) getActivity()).getCurrentUser();

                            if (firebaseUser != null) {
                                firebaseUser.reload().addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        refreshProfile();
                                    }
                                });
                            }
                        }
                    }

                    return false;
                }
            });

            //info message
            notificationLL = parent.findViewById(app.res.ResourceIds.profile_notification_ll);
            notificationLL.setVisibility(View.VISIBLE);

            TextView notificationTV = parent.findViewById(app.res.ResourceIds.profile_notification_tv);
            // Title and message are joined with a newline into a single text view.
            notificationTV.setText(getResources().getString(app.res.StringIds2.email_not_verified_title) + "\n" + getResources().getString(app.res.StringIds2.email_not_verified_message));

            new ClickBinder(parent.findViewById(app.res.ResourceIds.profile_resend_email_ll), true).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // Resends the verification mail to the email captured when the views were
                    // bound, not one read at tap time.
                    if (getActivity() != null) {
                        if (getActivity() != null) {
                            ((SignInActivity) getActivity()).verifyEmail(currentEmail, true, true);
                        }
                    }

                    return false;
                }
            });

            new ClickBinder(parent.findViewById(app.res.ResourceIds.profile_change_email_ll), true).setClickListener(new ClickBinder.ClickListener(){
                @Override
                public boolean onClick(View view) {
                    // The email change is left to whichever EventBus subscriber handles
                    // EventMessage(12); nothing here waits for a result.
                    EventBus.getDefault().post(new EventMessage(12));
                    return false;
                }
            });
        } else {
            buttonContainerLL.setVisibility(View.GONE);
        }
    }

    /**
     * Set only inside bindViews' unverified branch, and null otherwise.
     */
    public LinearLayout notificationLL;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.fragment_profile, container, false);
    }
}
