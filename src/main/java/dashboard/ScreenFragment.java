package dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import app.res.R;
import db.AnalyticsEvent;

/**
 * A dashboard screen that names itself: its title, the rows its subclass adds, and for a screen
 * laid over the tabs a close button that removes it and brings the bottom bar back (flag 7).
 */
public class ScreenFragment extends Fragment {

    public final int titleId;
    public boolean overlay;
    public LinearLayout content;

    public ScreenFragment(int titleId, boolean overlay) {
        this.titleId = titleId;
        this.overlay = overlay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dash_screen, container, false);
        ((TextView) view.findViewById(R.id.dash_screen_title)).setText(titleId);
        content = view.findViewById(R.id.dash_screen_content);
        View close = view.findViewById(R.id.dash_screen_close);
        close.setVisibility(overlay ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> close());
        fill();
        return view;
    }

    /** Adds the screen's rows to content. */
    public void fill() {
    }

    public TextView addRow(String text, View.OnClickListener listener) {
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.dash_screen_row, content, false);
        row.setText(text);
        row.setOnClickListener(listener);
        content.addView(row);
        return row;
    }

    public void close() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
        EventBus.getDefault().post(new AnalyticsEvent(7));
    }
}
