/*
 * Shows subscription plan offers as cards in a RecyclerView and highlights the row whose index is
 * held in selectedPosition. Each item's view type chooses the inflated layout. bindPlan then fills
 * in the text and styles the card from the plan's months, price and product id, the showTrial
 * flag, and whether the row is selected. Tapping a card moves selectedPosition to that row,
 * reports the plan to the listener and rebinds every row so the highlight follows.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ClickBinder;
import app.base.OnboardItem;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StringIds2;
import app.res.ViewIds;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProduct;

import java.util.ArrayList;

public class PlanListAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final ArrayList<OnboardItem> items;
    /**
     * Index into items of the highlighted row, set by the constructor and by card taps.
     * getSelectedPlan reads items at this index, so it must lie within 0..size-1 when that is
     * called.
     */
    public int selectedPosition;
    public final OnPlanSelectedListener listener;
    /**
     * Changes the title text of view-type-2 rows and the label chosen for yearly plans.
     */
    public boolean showTrial;

    public PlanListAdapter(Context ctx, ArrayList<OnboardItem> list, boolean showTrial, int selected, OnPlanSelectedListener l) {
        this.context = ctx;
        this.items = list;
        this.listener = l;
        this.showTrial = showTrial;
        this.selectedPosition = selected;
    }

    public interface OnPlanSelectedListener {
        void onPlanSelected(SubscriptionProduct.PlanOffer plan);
    }

    /**
     * badgeView and actionView are checked for null before use, because findViewById returns null
     * when the inflated layout lacks that view.
     */
    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView, priceView, badgeView, actionView;
        public final View card, container;

        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);

            card = itemView.findViewById(ResourceIds.Cc);
            titleView = itemView.findViewById(ResourceIds.Gc);
            container = itemView.findViewById(ResourceIds.Dc);
            priceView = itemView.findViewById(ResourceIds.Hc);
            badgeView = itemView.findViewById(ResourceIds.Fc);
            actionView = itemView.findViewById(ResourceIds.Ec);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public SubscriptionProduct.PlanOffer getSelectedPlan() {
        return items.get(selectedPosition).getPlan();
    }

    /**
     * Walks the view tree depth first and sets alpha only on leaf TextViews. ViewGroups themselves
     * and non-text leaves keep their own alpha.
     */
    public final void applyAlphaRecursive(ViewGroup parent, float alpha) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                applyAlphaRecursive((ViewGroup) child, alpha);
            } else {
                if (child instanceof TextView) {
                    child.setAlpha(alpha);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;

        // Types 1 and 2 have their own layouts, and 0 or any other value falls to the default
        // layout.
        switch (viewType) {
            case 1:
                layout = ViewIds.l4;
                break;
            case 2:
                layout = ViewIds.m4;
                break;
            default:
                layout = ViewIds.k4;
        }

        View v = LayoutInflater.from(context).inflate(layout, parent, false);
        return new PlanViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        bindPlan((PlanViewHolder) h, position);
    }

    public void bindPlan(PlanViewHolder holder, int position) {
        boolean isSelected = position == selectedPosition;

        SubscriptionProduct.PlanOffer plan = items.get(position).getPlan();
        // Selected rows inset the container by a dimension-resource margin on all four sides.
        // Unselected rows use zero, which clears a margin left on a recycled holder.
        int margin = isSelected ? context.getResources().getDimensionPixelSize(DimenIds.v) : 0;

        float alpha = isSelected ? 1f : 0.5f;

        String title = String.valueOf(plan.getMonths()) + " ";

        // Only plans longer than three months show a title. For example, a 12-month plan gets a
        // string built from "12" and its full price, while a 3-month plan hides the title.
        if (plan.getMonths() > 3) {
            String fullPrice = AppUtils.getPeriodPriceText(context, plan.getPriceCurrencyCode(), plan.getPriceAmountMicros());

            // View type 2 with a trial uses a one-argument string that holds just the price, with
            // no month count.
            if (holder.getItemViewType() == 2 && showTrial) {
                holder.titleView.setText(context.getString(StringIds2.O8, fullPrice));
            } else {
                holder.titleView.setText(context.getString(StringIds2.W8, String.valueOf(plan.getMonths()), fullPrice));
            }
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        String price = AppUtils.getPriceDescription(context, plan.getPriceCurrencyCode(), plan.getPriceAmountMicros(), plan.getMonths());

        holder.priceView.setText(context.getString(StringIds2.H8, price));

        if (holder.getItemViewType() == 2) {
            holder.priceView.setTextColor(ContextCompat.getColor(context, StringIds.u0));
        }

        ((CardView) holder.card).setCardBackgroundColor(ContextCompat.getColor(context, isSelected ? StringIds.R : StringIds.P));

        // The container class depends on the view type: type 0 expects a ConstraintLayout, and
        // other types expect a CardView, so the casts throw if a layout does not match. The else
        // branch edits the params in place and therefore calls requestLayout.
        if (holder.getItemViewType() == 0) {
            ((ConstraintLayout) holder.container).setBackground(ContextCompat.getDrawable(context, isSelected ? LayoutIds.u4 : LayoutIds.v4));
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.container.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            holder.container.setLayoutParams(params);
        } else {
            ((CardView) holder.container).setCardBackgroundColor(ContextCompat.getColor(context, isSelected ? StringIds.J : StringIds.Y));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            holder.container.requestLayout();
        }

        // Skipped when the layout has no badge. Plans shorter than a year overwrite this text
        // further down.
        if (holder.badgeView != null) {
            if (holder.getItemViewType() == 2) {
                holder.badgeView.setText(context.getString(StringIds2.S8));
            } else {
                holder.badgeView.setText(context.getString(StringIds2.U8, "6"));
            }
        }

        // Unselected rows have their text dimmed to half opacity.
        applyAlphaRecursive((ViewGroup) holder.card, alpha);

        new ClickBinder(holder.card, true).setClickListener(new ClickBinder.ClickListener() {

            @Override
            public boolean onClick(View view) {
                // Reads the holder's position at tap time rather than the position captured at
                // bind, so the index stays correct if rows have shifted since.
                selectedPosition = holder.getAbsoluteAdapterPosition();

                if (listener != null) {
                    listener.onPlanSelected(plan);
                }
                // Rebinds every row, so the previously selected card loses its highlight and
                // margin and the tapped card gains them.
                notifyDataSetChanged();

                return false;
            }
        });

        // Yearly plans get a product-specific action label
        if (holder.actionView != null && plan.getMonths() == 12) {
            // Only these two product ids get a replacement label, and any other yearly product
            // keeps the layout's text.
            if (plan.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                holder.actionView.setText(context.getString(showTrial ? StringIds2.V8 : StringIds2.R8));
            }

            if (plan.getProductId().equalsIgnoreCase("com.fel.one.family")) {
                holder.actionView.setText(context.getString(showTrial ? StringIds2.K8 : StringIds2.T8));
            }
        }

        // Plans under a year hide the action view and set the badge to the month count plus a unit
        // string, singular for 1. For example, a 6-month plan shows "6 " followed by the plural
        // unit.
        if (plan.getMonths() < 12) {
            if (holder.actionView != null) {
                holder.actionView.setVisibility(View.GONE);
            }

            if (holder.badgeView != null) {
                holder.badgeView.setText((plan.getMonths() == 1) ? plan.getMonths() + " " + context.getResources().getString(StringIds2.b7) : plan.getMonths() + " " + context.getResources().getString(StringIds2.a7));
            }
        }
    }
}
