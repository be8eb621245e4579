/*
 * Builds its view in code rather than from a layout: a vertical list with the start button on top
 * and one clickable row per rule read from the Media table. Every row, and the button, goes
 * through select, which forwards to the listener set by the host. With no listener set, a tap does
 * nothing.
 */
package m8;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.R;
import database.DatabaseProvider;

/**
 * The rules chooser of a rules topic (DashboardSubtopicId): its rules, one row each, and a start
 * button that opens the first one.
 */
public class SubtopicFragment extends Fragment {

    public interface SubtopicSelectListener {
        void onSubtopicSelected(int id, boolean fromButton);
    }

    public SubtopicSelectListener subtopicListener;

    public void setSubtopicListener(SubtopicSelectListener listener) {
        this.subtopicListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(32, 32, 32, 32);
        Button start = new Button(getContext());
        start.setId(R.id.rules_start);
        start.setText(R.string.rules_start);
        list.addView(start);
        // Rules are the Media rows of TypeID 9 under the topic, in OrderID order. The arguments
        // must hold DashboardSubtopicId; getArguments returning null would throw here.
        Cursor cursor = DatabaseProvider.getInstance(getContext()).rawQuery("Select MediaID, InfoS1 from Media where TypeID = 9 and ParentMediaID = ? order by OrderID",
                String.valueOf(getArguments().getInt("DashboardSubtopicId")));
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            TextView row = new TextView(getContext());
            row.setText(cursor.getString(1));
            row.setTextSize(20);
            row.setPadding(0, 24, 0, 24);
            // Each row is tagged rule_ plus its MediaID, for example rule_42 for MediaID 42.
            row.setTag("rule_" + id);
            row.setOnClickListener(v -> select(id, false));
            list.addView(row);
            // Only the first rule wires the start button, passing fromButton as true. If the topic
            // has no rules, the button keeps no click listener.
            if (cursor.isFirst()) {
                start.setOnClickListener(v -> select(id, true));
            }
        }
        cursor.close();
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        return scroll;
    }

    public void select(int id, boolean fromButton) {
        if (subtopicListener != null) {
            subtopicListener.onSubtopicSelected(id, fromButton);
        }
    }
}
