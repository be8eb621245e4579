package host;

import com.norvotix.activities.SignInActivity;

/**
 * An activity whose layout holds fragment_container, where screens such as the favourites search
 * are added over its content. MainActivity is one, through DashboardBaseActivity.
 */
public class FragmentHostActivity extends SignInActivity {
}
