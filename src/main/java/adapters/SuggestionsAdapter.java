/*
 * Feeds a RecyclerView from one of two lists, chosen by which one the constructor gets. When
 * phonemes is non-null it is shown and speechHistory is ignored; otherwise the speech history is
 * shown. Each row is a plain TextView built in code and bound by position from the chosen list.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import speech.PhonemeItem;
import speech.SpeechItem;

/**
 * Lists either the phoneme chips of a word (a null item separates words) or the spoken answers,
 * newest first, each marked right or wrong.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final ArrayList<PhonemeItem> phonemes;
    public final ArrayList speechHistory;
    public ItemClickListener itemClickListener;

    public SuggestionsAdapter(Context context, ArrayList<PhonemeItem> phonemes, ArrayList speechHistory) {
        this.context = context;
        this.phonemes = phonemes;
        this.speechHistory = speechHistory;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setTextSize(18);
        text.setPadding(16, 8, 16, 8);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String text;
        // A non-null phonemes list wins even when it is empty. A null entry becomes a blank row
        // that spaces words apart, and every other entry is wrapped in slashes, so "ae" shows as
        // "/ae/".
        if (phonemes != null) {
            PhonemeItem item = phonemes.get(position);
            text = item == null ? " " : "/" + item.text + "/";
        } else {
            // Entries are cast to SpeechItem, so the history list must hold only those.
            SpeechItem item = (SpeechItem) speechHistory.get(position);
            text = (item.correct ? "\u2713 " : "\u2717 ") + item.speech;
        }
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        if (phonemes != null) {
            return phonemes.size();
        }
        // With both lists null the list is empty.
        return speechHistory == null ? 0 : speechHistory.size();
    }

    public interface ItemClickListener {
    }
}
