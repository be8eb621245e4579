/*
 * Runs in one of two modes, fixed by the constructor used. The course constructor fills courseIds
 * and leaves rows null, while the store constructor sets rows; every binding and count method
 * checks rows != null to pick the mode. In course mode selectedCourse holds the tapped course id,
 * starting from the stored current course, and loadCourses writes it back. In store mode selected
 * holds the highlighted row index. bindRow derives each row's texts from its plan, lifetime
 * product or offer, and hands taps to the listener set through setListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LanguageCodes;
import app.model.StoreOffer;
import app.model.StoreRow;
import app.onboarding.ChooseCourseFragment;
import app.res.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProduct;

import java.util.ArrayList;

/**
 * The courses to choose from on the onboarding: each language offered as a course (the course list,
 * CoursesAllFragment, gives it the content's courses instead). A tap chooses the course (one chosen
 * course is reported to the listener); loadCourses makes the chosen course the current course.
 * In the store it lists the store's rows instead (plans, lifetime products, points offers): a tap
 * on a row not owned selects it, an offer's button unsubscribes or subscribes again, and an owned
 * family plan opens its document.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.Holder> {

    public interface CourseAdapterListener {
        void onDocumentClick(String document);

        void onItemSelected(StoreRow item, int position);

        void onOfferAction(StoreOffer offer);
    }

    public final Context context;
    public final ChooseCourseFragment.CourseCountListener countListener;
    /**
     * Course ids in the order of the language map, keeping only languages whose entry is enabled;
     * filled once in the constructor.
     */
    public final ArrayList<Integer> courseIds = new ArrayList<>();
    public int selectedCourse;
    public ArrayList<StoreRow> rows;
    public CourseAdapterListener listener;
    public int selected = -1;

    public CourseAdapter(Context context, ChooseCourseFragment.CourseCountListener countListener) {
        this.context = context;
        this.countListener = countListener;
        LanguageCodes codes = new LanguageCodes();
        for (int i = 0; i < codes.languageMap.size(); i++) {
            if (codes.languageMap.valueAt(i).getEnabled()) {
                courseIds.add(codes.languageMap.keyAt(i));
            }
        }
        // Starts on the stored current course, so that course is highlighted before any tap.
        selectedCourse = AppPreferences.getCurrentCourseCode(context);
    }

    public CourseAdapter(Context context, ArrayList<StoreRow> rows) {
        this.context = context;
        this.countListener = null;
        // In store mode countListener stays null. Only course-row clicks read it, and those are
        // never bound while rows is set.
        updateItems(rows);
    }

    public void setListener(CourseAdapterListener listener) {
        this.listener = listener;
    }

    /** New rows; the row marked selected (if any) is highlighted. */
    public void updateItems(ArrayList<StoreRow> rows) {
        this.rows = rows;
        selected = -1;
        // Only the first row that is marked selected and not owned is taken, because the loop
        // stops once selected leaves -1. With rows [owned and selected, selected, selected] the
        // highlight goes to index 1. An empty list leaves -1.
        for (int i = 0; i < rows.size() && selected == -1; i++) {
            if (rows.get(i).selected && !rows.get(i).owned) {
                selected = i;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /** Shows the course names again, in the native language chosen meanwhile. */
    public void refreshCourses() {
        notifyDataSetChanged();
    }

    /** Makes the chosen course (or, with none chosen, the default course) the current course. */
    public void loadCourses() {
        AppPreferences.setCurrentCourseCode(context, selectedCourse != -1 ? selectedCourse : AppUtils.getCurrentCourseId(context));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout follows the mode: store rows use store_row and courses use item_language.
        // Holder fields whose ids are missing from the inflated layout come back null.
        return new Holder(LayoutInflater.from(context).inflate(rows != null ? R.layout.store_row : R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (rows != null) {
            bindRow(holder, rows.get(position), position);
            return;
        }
        int id = courseIds.get(position);
        holder.name.setText(AppUtils.getCourseName(context, id));
        holder.itemView.setBackgroundColor(id == selectedCourse
                ? ContextCompat.getColor(context, R.color.card_highlight) : 0);
        holder.itemView.setOnClickListener(v -> {
            selectedCourse = id;
            // Redraws all rows so the old highlight clears, then reports a count of one chosen
            // course. The count stays 1 because a tap replaces the choice rather than adding to
            // it.
            notifyDataSetChanged();
            countListener.onCourseCountChanged(1);
        });
    }

    @Override
    public int getItemCount() {
        return rows != null ? rows.size() : courseIds.size();
    }

    public final void bindRow(Holder holder, StoreRow row, int position) {
        String title = row.title, label = row.discountLabel, price = row.priceText, action = null;
        SubscriptionProduct.PlanOffer plan = row.planOffer;
        // A lifetime row takes its plan from the product's one-time offer and uses the lifetime
        // title, overriding row.planOffer and row.title.
        if (row.lifetimeOffer != null) {
            plan = row.getLifetimeProduct(context).getOneTimeOffer();
            title = context.getString(R.string.store_lifetime);
        }
        if (plan != null) {
            // The row's own texts win: the month-count title and the plan's formatted price are
            // used only when the row gives none.
            if (title == null) {
                title = context.getString(R.string.store_months, plan.getMonths());
            }
            if (price == null) {
                price = plan.getFormattedPrice();
            }
            // The document button appears only on an owned family plan that is shared. plan is
            // reassigned above, so it is copied to an effectively final local the lambda can
            // capture.
            if (row.owned && plan.isFamily() && plan.isFamilyShared()) {
                action = context.getString(R.string.store_document);
                SubscriptionProduct.PlanOffer shared = plan;
                holder.action.setOnClickListener(v -> listener.onDocumentClick(shared.getDocumentId()));
            }
        } else if (row.offer != null) {
            StoreOffer offer = row.offer;
            title = offer.getTitle();
            label = offer.getDescription();
            // An offer's date text, when present, replaces the points price shown otherwise.
            price = offer.getDateText() != null ? offer.getDateText() : context.getString(R.string.store_points, offer.getPoints());
            // States 6 and 7 get a button: unsubscribe for 6 and subscribe again for 7. Any other
            // state shows none.
            if (offer.getState() == 6 || offer.getState() == 7) {
                action = context.getString(offer.getState() == 6 ? R.string.store_unsubscribe : R.string.store_resubscribe);
                holder.action.setOnClickListener(v -> listener.onOfferAction(offer));
            }
        }
        setText(holder.title, title);
        setText(holder.label, label);
        setText(holder.price, price);
        // A null text hides its view through setText, so a missing label, price, status or action
        // takes no space.
        setText(holder.status, row.owned ? context.getString(R.string.store_owned) : null);
        setText(holder.action, action);
        holder.itemView.setBackgroundColor(position == selected ? ContextCompat.getColor(context, R.color.card_highlight) : 0);
        // Owned rows and rows of type 0 get no click listener, so they cannot be selected.
        holder.itemView.setOnClickListener(row.owned || row.type == 0 ? null : v -> listener.onItemSelected(row, position));
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
        // Null and empty text both hide the view with GONE; any other text shows it.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name, title, label, price, status, action;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
            title = view.findViewById(R.id.store_row_title);
            label = view.findViewById(R.id.store_row_label);
            price = view.findViewById(R.id.store_row_price);
            status = view.findViewById(R.id.store_row_status);
            action = view.findViewById(R.id.store_row_action);
        }
    }
}
