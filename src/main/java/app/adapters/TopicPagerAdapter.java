/*
 * Pages through eleven topics. Each page is a TopicFragment built from a title string id and a
 * subtitle string id taken from the same index of two parallel lists.
 */
package app.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.pages.TopicFragment;

import java.util.ArrayList;

import app.res.StringIds2;

public class TopicPagerAdapter extends FragmentStateAdapter {

    /**
     * Filled by populateLists. Both lists must hold the same number of entries, because
     * createFragment reads them at one index while getItemCount counts only titleIds.
     */
    public ArrayList<Integer> titleIds, subtitleIds;

    public TopicPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
        // Must run before the pager asks for the count or a page, since both of those read the
        // lists.
        populateLists();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return new TopicFragment(titleIds.get(position), subtitleIds.get(position));
    }

    @Override
    public int getItemCount() {
        return titleIds.size();
    }

    public final void populateLists() {
        // Builds new lists on each call rather than appending to the old ones, so calling it again
        // still leaves eleven pairs.
        titleIds = new ArrayList<>();
        titleIds.add(StringIds2.M9);
        titleIds.add(StringIds2.N9);
        titleIds.add(StringIds2.T9);
        titleIds.add(StringIds2.V9);
        titleIds.add(StringIds2.X9);
        titleIds.add(StringIds2.Z9);
        titleIds.add(StringIds2.ba);
        titleIds.add(StringIds2.da);
        titleIds.add(StringIds2.fa);
        titleIds.add(StringIds2.ha);
        titleIds.add(StringIds2.O9);

        subtitleIds = new ArrayList<>();
        subtitleIds.add(StringIds2.ja);
        subtitleIds.add(StringIds2.S9);
        subtitleIds.add(StringIds2.U9);
        subtitleIds.add(StringIds2.W9);
        subtitleIds.add(StringIds2.Y9);
        subtitleIds.add(StringIds2.aa);
        subtitleIds.add(StringIds2.ca);
        subtitleIds.add(StringIds2.ea);
        subtitleIds.add(StringIds2.ga);
        subtitleIds.add(StringIds2.ia);
        subtitleIds.add(StringIds2.P9);
    }
}
