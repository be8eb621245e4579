/*
 * Shows the day's challenge grid in a dialog fragment, one centred row per ChallengeGroup with a
 * square cell per item, plus a level image. onViewCreated keeps the root view and inflater, sets
 * the level image, hides the share view and registers a LayoutListener. That listener calls
 * populateChallenges once the grid has a measured height, and later calls saveViewAsUri to render
 * a view to a JPEG for sharing. storeImage reuses the media-store entry found for a name, and
 * saveViewAsUri puts the current day into that name. The back view and the permission result both
 * just dismiss.
 */
package app.challenge.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.challenge.model.ChallengeGroup;
import app.challenge.model.ChallengeItem;
import app.core.ClickBinder;
import app.dialog.ErrorDialog;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.StyleIds;
import app.res.ViewIds;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import java.io.OutputStream;
import java.util.ArrayList;

public class DailyChallengeFragment extends DialogFragment {

    public LayoutInflater inflater;
    public View rootView;

    /**
     * Three dp converted to pixels once, at construction; used as both padding and margin of every
     * cell's text view.
     */
    public int padding = AppUtils.dpToPx(3.0F);

    /**
     * Registered in a field initializer because registerForActivityResult has to be called before
     * the fragment is created; results go to onPermissionResult.
     */
    public final androidx.activity.result.ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult);

    public abstract static class Placeholder {}

    /**
     * Needs a context and rootView, so it does nothing before onViewCreated; it runs from
     * LayoutListener because the cell size comes from the grid's measured height.
     */
    public final void populateChallenges() {
        if (getContext() != null && rootView != null) {
            ChallengeData cd = new ChallengeData();

            int levelCode = cd.getLevelCode(getContext());
            String lvl = new ChallengeData().getLevelName(getContext(), levelCode);

            // When getLevelName returns null, no rows are built and an error dialog is shown
            // instead.
            if (lvl != null) {
                int groupLevel = cd.getGroupLevel(lvl.toLowerCase());
                ArrayList<ChallengeGroup> groups = cd.getChallengeGroups(getContext(), levelCode, groupLevel);

                LinearLayout ll = rootView.findViewById(ResourceIds.ya);
                // Clearing first keeps rows from doubling if populateChallenges runs again.
                ll.removeAllViewsInLayout();

                // Six cells fit the measured height of the grid
                int h = ll.getMeasuredHeight();
                // For example, a measured height of 630 px gives 105 px squares; before layout the
                // height is 0, and every cell would be 0 by 0.
                int sq = h / 6;

                // Each group becomes one full-width row that holds that group's items in order.
                for (int g = 0; g < groups.size(); g++) {
                    LinearLayout lay = new LinearLayout(getContext());
                    ll.addView(lay, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lay.setOrientation(LinearLayout.HORIZONTAL);
                    lay.setGravity(Gravity.CENTER);

                    for (int c = 0; c < groups.get(g).getItems().size(); c++) {
                        addChallengeView(lay, sq, groups.get(g).getItems().get(c));
                    }
                }
            } else {
                ErrorDialog ed = new ErrorDialog();
                ed.show(getContext(),
                        getResources().getString(StringIds2.Z2),
                        getResources().getString(StringIds2.Y2, "Unexpected Error"));
            }
        }
    }

    /**
     * Maps an item status to a cell background: 1, 2 and 3 each have their own drawable, and any
     * other value, such as 0, falls back to u0.
     */
    public final int resolveBackground(int value) {
        if (value == 1) return LayoutIds.t0;
        else if (value == 2) return LayoutIds.v0;
        else if (value == 3) return LayoutIds.w0;
        else return LayoutIds.u0;
    }

    /**
     * Levels share images in pairs: 1 and 2 give J, 3 and 4 give I, 5 and 6 give H; 0, negatives
     * and 7 upward give G, so level 5 shows H.
     */
    public final int resolveLevelImage(int level) {
        switch (level) {
            case 1:
            case 2: return LayoutIds.J;
            case 3:
            case 4: return LayoutIds.I;
            case 5:
            case 6: return LayoutIds.H;
            default: return LayoutIds.G;
        }
    }

    /**
     * Inflates one cell with no parent and adds it to the row at sq by sq; inflater is set in
     * onViewCreated, so this must not run before it.
     */
    public final void addChallengeView(LinearLayout ll, int sq, ChallengeItem ci) {
        if (getContext() == null || ll == null) return;

        String s = ci.getValue() + " " + ci.getStatus();
        View vs = inflater.inflate(ViewIds.e0, null);

        ll.addView(vs, sq, sq);

        TextViewCustom nt = vs.findViewById(ResourceIds.L8);
        nt.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), resolveBackground(ci.getStatus())));
        nt.setPadding(padding, padding, padding, padding);

        // The cast needs the text view's parent in the cell layout to be a ConstraintLayout;
        // passing the params back through setLayoutParams makes the new margins take effect.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) nt.getLayoutParams();
        lp.setMargins(padding, padding, padding, padding);
        nt.setLayoutParams(lp);
    }

    // Stores the bitmap as a JPEG under this name in the media store and returns its URI. An image
    // already stored under the name is written over, so each name keeps one image; with none, or
    // one that cannot be written, a new image is inserted (null when that fails).
    public static String storeImage(ContentResolver resolver, Bitmap b, String name) {
        String[] args = {name, name};
        // Matches either the display name or the title, so an image that insertImage stored
        // earlier under this title is also found. A query that throws is not caught here and
        // reaches the caller.
        try (Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + "=? OR " + MediaStore.Images.Media.TITLE + "=?", args, null)) {
            if (cur != null && cur.moveToFirst()) {
                Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cur.getLong(0));
                // Mode wt truncates the file, so no bytes of an older, longer JPEG remain after
                // the new data; 90 is the JPEG quality out of 100.
                try (OutputStream out = resolver.openOutputStream(saved, "wt")) {
                    if (b.compress(Bitmap.CompressFormat.JPEG, 90, out)) return saved.toString();
                } catch (Exception ignored) {}
            }
        }
        return MediaStore.Images.Media.insertImage(resolver, b, name, null);
    }

    // Renders the view into a JPEG in the media store and returns its URI
    public Uri saveViewAsUri(View v1) {
        try {
            if (getActivity() == null || v1 == null) return null;

            // The date in the name gives one entry per day, so shares on the same day overwrite
            // that day's image.
            String name = "fel_daily_challenge_" + AppUtils.formatDate(AppUtils.getCurrentDate(), "yyyy-MM-dd") + ".jpg";

            // Draws the view on every share, so the day's image shows the grid as it is now. A view
            // with zero width or height makes createBitmap throw, which is caught and returns null.
            Bitmap b = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v1.draw(c);

            // storeImage may return null; Uri.parse(null) then throws, and the catch returns null.
            return Uri.parse(storeImage(getActivity().getContentResolver(), b, name));
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * The grant result is not read; dismiss() runs either way.
     */
    public final void onPermissionResult(Boolean isGranted) {
        try { dismiss(); } catch (Exception ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL; only the theme comes from StyleIds.d.
        setStyle(0, StyleIds.d);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment manager attaches the view to container itself, hence false.
        return inflater.inflate(ViewIds.n0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) return;

        rootView = view;
        inflater = LayoutInflater.from(getContext());

        View back = view.findViewById(ResourceIds.ci);
        View share = view.findViewById(ResourceIds.xa);
        LinearLayout llMain = rootView.findViewById(ResourceIds.ya);
        ImageView ivLevel = view.findViewById(ResourceIds.I0);

        ivLevel.setImageResource(resolveLevelImage(new ChallengeData().getLevel(getContext())));
        // The share view stays invisible and is handed to LayoutListener as the view it renders
        // for sharing.
        share.setVisibility(View.INVISIBLE);

        // The listener fires on a layout pass after llMain has been measured.
        llMain.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, llMain, share));

        new ClickBinder(back, true).setClickListener(new ClickBinder.ClickListener() {
            @Override public boolean onClick(View v) {
                // Exceptions from dismiss are dropped so the click handler always returns
                // normally.
                try { dismiss(); } catch (Exception ignored) {}
                return false;
            }
        });
    }

    public void showFragment(FragmentManager manager) {
        // With a null tag, the shown fragment cannot later be looked up by tag.
        show(manager, null);
    }
}
