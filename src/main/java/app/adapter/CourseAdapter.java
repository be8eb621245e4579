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
import app.onboarding.ChooseCourseFragment;
import app.res.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

/**
 * The courses to choose from on the onboarding: each language offered as a course. A tap chooses
 * the course (one chosen course is reported to the listener); loadCourses makes the chosen course
 * the current course.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.Holder> {

    public final Context context;
    public final ChooseCourseFragment.CourseCountListener countListener;
    public final ArrayList<Integer> courseIds = new ArrayList<>();
    public int selectedCourse;

    public CourseAdapter(Context context, ChooseCourseFragment.CourseCountListener countListener) {
        this.context = context;
        this.countListener = countListener;
        LanguageCodes codes = new LanguageCodes();
        for (int i = 0; i < codes.languageMap.size(); i++) {
            if (codes.languageMap.valueAt(i).getEnabled()) {
                courseIds.add(codes.languageMap.keyAt(i));
            }
        }
        selectedCourse = AppPreferences.getCurrentCourseCode(context);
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
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int id = courseIds.get(position);
        holder.name.setText(AppUtils.getCourseName(context, id));
        holder.itemView.setBackgroundColor(id == selectedCourse
                ? ContextCompat.getColor(context, R.color.card_highlight) : 0);
        holder.itemView.setOnClickListener(v -> {
            selectedCourse = id;
            notifyDataSetChanged();
            countListener.onCourseCountChanged(1);
        });
    }

    @Override
    public int getItemCount() {
        return courseIds.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
        }
    }
}
