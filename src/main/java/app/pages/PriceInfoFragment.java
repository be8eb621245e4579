/*
 * A slideshow page built from a label string and a drawable id, which the two-argument constructor
 * packs into the fragment's arguments bundle and onCreateView reads back when it inflates the
 * page.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.R;

/**
 * One page of the intro slideshow: a feature's icon and its label.
 */
public class PriceInfoFragment extends Fragment {

    /**
     * The empty constructor lets the system recreate the page after a configuration change; the
     * label and icon then come back from the saved arguments.
     */
    public PriceInfoFragment() {}

    public PriceInfoFragment(String label, int iconId) {
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putInt("icon", iconId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_price_info, container, false);
        ((ImageView) view.findViewById(R.id.price_info_icon)).setImageResource(requireArguments().getInt("icon"));
        ((TextView) view.findViewById(R.id.price_info_label)).setText(requireArguments().getString("label"));
        return view;
    }
}
