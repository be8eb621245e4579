/*
 * Shows a result window that plays a Lottie animation. When the animation ends, the window closes
 * and, depending on mode, a promotional fragment is added to the host activity's
 * fragment_container. setItems, setAltItems and setMode are read only when the animation ends, so
 * they can be set after showResult as long as that happens first.
 */
package app.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.SubscriptionProduct;

import java.util.ArrayList;

import app.onboarding.PromoDialogFragment;
import app.onboarding.SubscriptionOfferFragment2;
import app.res.AttrIds;
import app.res.ColorIds;
import app.res.ResourceIds;
import app.res.ViewIds;

public class ResultDialog extends BaseDialog {
	public final Context context;
	public ArrayList<SubscriptionProduct> items;
	public ArrayList<SubscriptionProduct.PlanOffer> altItems;

	/**
	 * Mode 2 uses items, mode 1 uses altItems, and any other value only closes the dialog; the
	 * field starts at 0.
	 */
	public int mode;

	public ResultDialog(Context context) {
		this.dialog = new Dialog(context);
		this.context = context;
	}

	public void setItems(ArrayList<SubscriptionProduct> items) {
		this.items = items;
	}

	public void setAltItems(ArrayList<SubscriptionProduct.PlanOffer> items) {
		this.altItems = items;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void showResult(boolean animated) {
		if (!((Activity) this.context).isFinishing()) {
			this.dialog.requestWindowFeature(1);
			this.dialog.setContentView(ViewIds.dialog_result);
			this.setupWindow();
			if (animated) {
				// Only the slide-in runs on this path; the Lottie animation and any follow-up
				// fragment appear only on the non-animated path.
				this.showWithAnimation();
			} else {
				this.dialog.show();
				LottieAnimationView anim = this.dialog.findViewById(ResourceIds.result_animation);
				anim.setAnimation(ColorIds.result_lottie);
				// The listener is added before playAnimation so the end event is caught.
				anim.addAnimatorListener(new Animator.AnimatorListener() {
					public void onAnimationStart(@NonNull Animator animation) {
					}

					public void onAnimationEnd(@NonNull Animator animation) {
						ResultDialog.this.dismissWithAnimation();
						if (ResultDialog.this.mode == 2) {
							// Exactly two products are needed, the first as the regular plan and
							// the second as the discount plan; any other count adds no fragment.
							if (ResultDialog.this.items != null && ResultDialog.this.items.size() == 2) {
								((MainActivity) ResultDialog.this.context).hideBottomNavigation();
								FragmentTransaction transaction = ((FragmentActivity) ResultDialog.this.context).getSupportFragmentManager().beginTransaction();
								PromoDialogFragment dialog = new PromoDialogFragment();
								dialog.setShouldShowPromo(true);
								dialog.setRegularPlan(ResultDialog.this.items.get(0));
								dialog.setDiscountPlan(ResultDialog.this.items.get(1));
								// Only an enter animation is set; 0 gives no exit animation.
								transaction.setCustomAnimations(AttrIds.fragment_enter, 0);
								// commitAllowingStateLoss lets the fragment be added even if the
								// activity has already saved its state by the time the animation
								// ends.
								transaction.add(ResourceIds.fragment_container, dialog).commitAllowingStateLoss();
							}
						} else {
							// Modes other than 1 and 2 end here after the dismissal.
							if (ResultDialog.this.mode != 1) {
								return;
							}

							// Exactly two plan offers are needed, the first as the base plan and
							// the second as the offer plan.
							if (ResultDialog.this.context != null && ResultDialog.this.altItems != null && ResultDialog.this.altItems.size() == 2) {
								((MainActivity) ResultDialog.this.context).hideBottomNavigation();
								FragmentTransaction transaction = ((FragmentActivity) ResultDialog.this.context).getSupportFragmentManager().beginTransaction();
								SubscriptionOfferFragment2 dialog = new SubscriptionOfferFragment2();
								dialog.setCloseOnDestroy(true);
								dialog.setBasePlan(ResultDialog.this.altItems.get(0));
								dialog.setOfferPlan(ResultDialog.this.altItems.get(1));
								transaction.setCustomAnimations(AttrIds.fragment_enter, 0);
								transaction.add(ResourceIds.fragment_container, dialog).commitAllowingStateLoss();
							}
						}
					}

					public void onAnimationCancel(@NonNull Animator animation) {
					}

					public void onAnimationRepeat(@NonNull Animator animation) {
					}
				});
				anim.playAnimation();
			}

		}
	}
}
