/*
 * Shows a document id with one or two buttons whose meaning depends on the onboarding flag;
 * callers must call configure (or its alias setDocument) and set the listeners before the view is
 * created, since onCreateView reads these fields when it builds the view. In onboarding mode both
 * buttons just run their runnables and back is left to others; otherwise the primary button
 * removes the fragment and then tells the listener, and back does the same.
 */
package app.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import app.res.R;

/**
 * The family plan's document, named by its id. In the onboarding its buttons continue (primary
 * listener) or skip (secondary listener); elsewhere it has a close button (DocumentFragmentListener).
 * Back there presses the close button.
 */
public class DocumentFragment extends Fragment {

    public interface DocumentFragmentListener {
        void onClosed();
    }

    public boolean onboarding;
    public String documentId;
    public Runnable primaryListener, secondaryListener;
    public DocumentFragmentListener listener;

    public void configure(boolean onboarding, String documentId) {
        this.onboarding = onboarding;
        this.documentId = documentId;
    }

    public void setDocument(boolean onboarding, String documentId) {
        configure(onboarding, documentId);
    }

    public void setPrimaryListener(Runnable primaryListener) {
        this.primaryListener = primaryListener;
    }

    public void setSecondaryListener(Runnable secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    public void setListener(DocumentFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.document_screen, container, false);
        ((TextView) view.findViewById(R.id.document_id)).setText(documentId);
        TextView primary = view.findViewById(R.id.document_primary);
        primary.setText(onboarding ? R.string.document_continue : R.string.document_close);
        // A null runnable or listener is skipped, so a button with nothing set does nothing, apart
        // from removing the fragment outside onboarding.
        primary.setOnClickListener(v -> {
            if (onboarding) {
                if (primaryListener != null) primaryListener.run();
            } else {
                getParentFragmentManager().beginTransaction().remove(this).commit();
                if (listener != null) listener.onClosed();
            }
        });
        // The callback is enabled only outside onboarding, and tying it to the view's lifecycle
        // drops it when the view is destroyed, so back stops being captured once the document is
        // gone.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(!onboarding) {
            @Override
            public void handleOnBackPressed() {
                primary.performClick();
            }
        });
        View secondary = view.findViewById(R.id.document_secondary);
        secondary.setVisibility(onboarding ? View.VISIBLE : View.GONE);
        secondary.setOnClickListener(v -> {
            if (secondaryListener != null) secondaryListener.run();
        });
        return view;
    }
}
