package l9;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import app.res.R;
import dashboard.ScreenFragment;
import db.AnalyticsEvent;

/**
 * The More menu: the More tab (openFrom 1) or laid over the tabs (openFrom 2, tag
 * menu_without_menu). Arguments: MenuID, the part of the menu to open, action, and session, the
 * time it was opened.
 */
public class MenuMoreFragment extends ScreenFragment {

    public MenuMoreFragment() {
        super(R.string.dash_more_title, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlay = getArguments() != null && getArguments().getInt("openFrom") == 2;
    }

    @Override
    public void fill() {
        addRow(getString(R.string.dash_more_support), v -> EventBus.getDefault().post(new AnalyticsEvent(1)));
    }
}
