package anim;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows of the end screen's lists come in one after another, from the side of their button: the
 * correct list (1) from the left, the wrong list (2) from the right.
 */
public class StaggerItemAnimator extends DefaultItemAnimator {
    public final int side;

    public StaggerItemAnimator(int side) {
        this.side = side;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        holder.itemView.setTranslationX(side == 1 ? -holder.itemView.getWidth() : holder.itemView.getWidth());
        holder.itemView.animate().translationX(0).setStartDelay(holder.getAdapterPosition() * 60L).setDuration(getAddDuration()).start();
        return result;
    }
}
