/*
 * A pager card whose title and text are string resource ids, kept in the arguments bundle so they
 * survive recreation and are read back when the view is built.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.R;

/**
 * One card of the reviews pager: a title and its text, both string resources.
 */
public class TopicFragment extends Fragment {

    public TopicFragment() {}

    /**
     * Both ids must name string resources: setText with an int looks the id up, so an unknown id
     * throws when the view is made.
     */
    public TopicFragment(int titleId, int subtitleId) {
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("subtitle", subtitleId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_topic, container, false);
        ((TextView) view.findViewById(R.id.topic_title)).setText(requireArguments().getInt("title"));
        ((TextView) view.findViewById(R.id.topic_subtitle)).setText(requireArguments().getInt("subtitle"));
        return view;
    }
}
