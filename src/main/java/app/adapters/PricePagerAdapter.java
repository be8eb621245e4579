/*
 * Builds two parallel lists once in the constructor, one of page labels and one of icon resource
 * ids. Each index of these lists becomes a PriceInfoFragment page.
 */
package app.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.pages.PriceInfoFragment;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import app.res.LayoutIds;
import app.res.StringIds2;

public class PricePagerAdapter extends FragmentStateAdapter {

    public final ArrayList<String> labels;
    public final ArrayList<Integer> iconIds;

    public PricePagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);

        // Legacy users skip the first entry in both lists, which keeps labels and icons aligned by
        // index: 7 pages for other users, 6 for legacy users.
        boolean isLegacy = AppUtils.isLegacyUser(activity);

        labels = new ArrayList<>();

        if (!isLegacy) {
            labels.add(activity.getString(StringIds2.L9));
        }

        labels.add(activity.getString(StringIds2.F9, "6000"));
        labels.add(activity.getString(StringIds2.G9, "5000"));
        labels.add(activity.getString(StringIds2.H9, "30+"));
        labels.add(activity.getString(StringIds2.I9));
        labels.add(activity.getString(StringIds2.J9));
        labels.add(activity.getString(StringIds2.K9));

        iconIds = new ArrayList<>();

        if (!isLegacy) {
            iconIds.add(LayoutIds.H3);
        }

        iconIds.add(LayoutIds.P3);
        iconIds.add(LayoutIds.O3);
        iconIds.add(LayoutIds.K3);
        iconIds.add(LayoutIds.L3);
        iconIds.add(LayoutIds.I3);
        iconIds.add(LayoutIds.J3);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Reads both lists at the same position, which relies on them having equal length.
        return new PriceInfoFragment(labels.get(position), iconIds.get(position));
    }

    @Override
    public int getItemCount() {
        // The page count follows the label list, which the constructor keeps the same size as the
        // icon list.
        return labels.size();
    }
}
