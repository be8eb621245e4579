/*
 * Shows a completion count with an accept button, and in mode 1 also a decline button and a
 * checkbox row. Accept and decline both dismiss and then call the matching ResultListener method
 * from a lazily created holder, so setListener can come before or after show. The checkbox writes
 * its inverted state to AppPreferences as soon as it changes, and tapping the toggle row flips the
 * checkbox, which runs the same write.
 */
package app.challenge.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.StyleIds;
import app.res.ViewIds;
import com.norvotix.utils.AppPreferences;

public class ResultFragment extends DialogFragment {

    public ListenerHolder listenerHolder;
    /**
     * 2 hides the decline button and toggle row; any other value, including the default 1, shows
     * every control.
     */
    public int mode = 1;

    public interface ResultListener {
        void onAccept();
        void onDecline();
    }

    public static class ListenerHolder {
        public ResultListener listener;
    }

    /**
     * Creates the holder on first use and keeps it, so later setListener calls replace the
     * listener in place.
     */
    public ListenerHolder ensureListenerHolder() {
        if (listenerHolder != null) return listenerHolder;
        return listenerHolder = new ListenerHolder();
    }

    /**
     * Returns without setting any text when the view or the completed string is null, leaving the
     * layout's own text.
     */
    public final void bindCounts(View root) {
        if (root == null) return;
        String completed = new ChallengeData().getCompleted(getContext());
        if (completed == null) return;

        TextView total = root.findViewById(ResourceIds.S8);
        TextView count4 = root.findViewById(ResourceIds.m7);
        TextView count6 = root.findViewById(ResourceIds.km);

        // The total is the length of the completed string, so a five-character string shows 5.
        total.setText(String.valueOf(completed.length()));
        count4.setText(String.valueOf(4));
        count6.setText(String.valueOf(6));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, StyleIds.e);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(ViewIds.m0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) return;

        bindCounts(view);

        View accept = view.findViewById(ResourceIds.Q1);
        View decline = view.findViewById(ResourceIds.Ce);
        View toggle = view.findViewById(ResourceIds.M3);
        // The checkbox listener is bound in both modes, even though mode 2 hides the toggle row.
        CheckBox shown = view.findViewById(ResourceIds.I1);

        if (mode == 2) {
            decline.setVisibility(View.GONE);
            toggle.setVisibility(View.GONE);
        }

        shown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the opposite of the box: checking it writes false for state 3.
                AppPreferences.setChallengeDialogState(getContext(), 3, !isChecked);
            }
        });

        new ClickBinder(toggle, true).setClickListener(new ClickBinder.ClickListener() {
            // setChecked fires the change listener above, so tapping the row saves the same way as
            // tapping the box.
            @Override public boolean onClick(View view) { shown.setChecked(!shown.isChecked()); return false; }
        });

        new ClickBinder(accept, true).setClickListener(new ClickBinder.ClickListener() {
            @Override public boolean onClick(View view) {
                // Exceptions from dismiss() are dropped so the listener below still runs.
                try { dismiss(); } catch (Exception ignored) {}
                if (listenerHolder != null && listenerHolder.listener != null) listenerHolder.listener.onAccept();
                return false;
            }
        });

        // In mode 2 this view is gone, so onDecline is reachable only in other modes.
        new ClickBinder(decline, true).setClickListener(new ClickBinder.ClickListener() {
            @Override public boolean onClick(View view) {
                try { dismiss(); } catch (Exception ignored) {}
                if (listenerHolder != null && listenerHolder.listener != null) listenerHolder.listener.onDecline();
                return false;
            }
        });
    }

    public void setListener(ResultListener listener) {
        ListenerHolder holder = ensureListenerHolder();
        holder.listener = listener;
    }

    /**
     * Mode is set before show() because onViewCreated reads it when the view is built.
     */
    public void showWithMode(FragmentManager manager, int mode) {
        this.mode = mode;
        show(manager, null);
    }
}
