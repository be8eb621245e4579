/*
 * Offers game packages built from subscription products across two screens: a start screen (state
 * 1) and a package list shown short (state 2) or in full (state 3). Each screen creates a new
 * Dialog in the inherited field. populatePackages turns products with known IDs into
 * GamePackageItem rows, and PackageAdapter lists them and tracks the chosen row. Picking a package
 * calls onPackageSelected with its product. Closing through the close icon, cancel or the backdrop
 * calls notifyDismissed, which resets state to 1 and calls onDismiss.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProduct;

import java.util.ArrayList;

import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import db.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;
import db.GamePackageValues;
import model.GamePackageItem;
import org.greenrobot.eventbus.EventBus;

public class GamePackageDialog extends BaseDialog {
	public final Context context;
	public GamePackageDialog.GameListenerHolder listenerHolder;
	/**
	 * Stays null when the product list is null or empty; the adapter then shows no rows.
	 */
	public ArrayList<GamePackageItem> packages;
	public int state;
	/**
	 * When true, any request for the start screen opens the short package list instead.
	 */
	public boolean skipFirstScreen;

	public GamePackageDialog(Context context, ArrayList<SubscriptionProduct> subscriptionProducts, boolean showPackages) {
		this.state = 1;
		this.context = context;
		this.skipFirstScreen = showPackages;
		this.populatePackages(subscriptionProducts);
	}

	/**
	 * Each product's one-time offer must be non-null, because its currency code and micro amount
	 * are read to build the formatted price. Products whose ID matches none of the five cases are
	 * skipped, so the list keeps input order but may be shorter. For example, three products with
	 * one unknown ID give two items. A repeated ID gives a repeated row.
	 */
	public final void populatePackages(ArrayList<SubscriptionProduct> subscriptionProducts) {
		if (subscriptionProducts != null && !subscriptionProducts.isEmpty()) {
			// The localized values are fetched once per call; each known ID takes the two entries
			// of its own array.
			GamePackageValues game = (new DefaultLanguageProvider()).getGamePackageValues(this.context);
			this.packages = new ArrayList<>();

			for (SubscriptionProduct subscriptionProduct : subscriptionProducts) {
				String priceCurrency = subscriptionProduct.getOneTimeOffer().getPriceCurrencyCode();
				String productPrice = AppUtils.formatPrice(this.context, priceCurrency, subscriptionProduct.getOneTimeOffer().getPriceAmountMicros());
				switch (subscriptionProduct.getProductId()) {
					case "com.fel.all.gamepackage":
						this.packages.add(new GamePackageItem(subscriptionProduct, productPrice,
								game.basePackage[0],
								game.basePackage[1],
								false));
						break;
					case "com.fel.all.gamepackage1":
						this.packages.add(new GamePackageItem(subscriptionProduct, productPrice,
								game.package1[0],
								game.package1[1],
								false));
						break;
					case "com.fel.all.gamepackage2":
						this.packages.add(new GamePackageItem(subscriptionProduct, productPrice,
								game.package2[0],
								game.package2[1],
								false));
						break;
					case "com.fel.all.gamepackage3":
						this.packages.add(new GamePackageItem(subscriptionProduct, productPrice,
								game.package3[0],
								game.package3[1],
								false));
						break;
					case "com.fel.all.gamepackage4":
						this.packages.add(new GamePackageItem(subscriptionProduct, productPrice,
								game.package4[0],
								game.package4[1],
								false));
						break;
					default:
						break;
				}
			}

		}
	}

	/**
	 * Creates the holder on first use so setListener can be called before any screen is shown.
	 */
	public GamePackageDialog.GameListenerHolder ensureListenerHolder() {
		if (this.listenerHolder != null) {
			return this.listenerHolder;
		} else {
			this.listenerHolder = new GamePackageDialog.GameListenerHolder();
			return this.listenerHolder;
		}
	}

	public int getState() {
		return this.state;
	}

	/**
	 * The same listener goes into both slots; the handlers here read only the first.
	 */
	public void setListener(GamePackageDialog.GameSelectionListener listener) {
		this.ensureListenerHolder().listener = listener;
		this.ensureListenerHolder().secondListener = listener;
	}

	// 1: start screen, 2: short package list, 3: full package list
	public void showForState(int state) {
		// Only state 1 is redirected. For example, showForState(1) with skipFirstScreen set runs
		// showPackages(false), and values other than 1 to 3 show nothing.
		if (state == 1 && this.skipFirstScreen) {
			state = 2;
		}

		switch (state) {
			case 1:
				this.showStartDialog();
				break;
			case 2:
				this.showPackages(false);
				break;
			case 3:
				this.showPackages(true);
		}

	}

	private void showStartDialog() {
		if (!((Activity) this.context).isFinishing()) {
			this.state = 1;
			// A fresh Dialog is needed because a window feature can only be requested before
			// content is set.
			this.dialog = new Dialog(this.context);
			this.dialog.requestWindowFeature(1);
			this.dialog.setContentView(ViewIds.dialog_package_start);
			// This installs the base backdrop listener, which is replaced near the end of this
			// method.
			this.setupWindow();
			ImageView closeIcon = this.dialog.findViewById(ResourceIds.start_close_icon);
			closeIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					GamePackageDialog.this.dismissWithAnimation();
					GamePackageDialog.this.notifyDismissed();
				}
			});
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					GamePackageDialog.this.dismissWithAnimation();
					GamePackageDialog.this.notifyDismissed();
				}
			});
			TextView buyButton = this.dialog.findViewById(ResourceIds.buy_button);
			TextView cancelButton = this.dialog.findViewById(ResourceIds.start_cancel_button);
			TextView messageText = this.dialog.findViewById(ResourceIds.message_text);
			int[] offerValues = (new DefaultLanguageProvider()).getOfferValues(this.context);
			// The first two values from getOfferValues become the two string arguments of the
			// offer message.
			messageText.setText(this.context.getResources().getString(StringIds2.package_offer_message,
					String.valueOf(offerValues[0]),
					String.valueOf(offerValues[1]
					)));
			(new ClickBinder(buyButton, true)).bind(new ClickBinder.ClickListener() {
				public boolean onClick(View view) {
					EventBus.getDefault().post(new AnalyticsEvent(18));
					((AbstractActivity) GamePackageDialog.this.context).openShop();
					return false;
				}
			});
			(new ClickBinder(cancelButton, true)).bind(new ClickBinder.ClickListener() {
				public boolean onClick(View view) {
					if (GamePackageDialog.this.dialog != null) {
						// Closes at once without animation, because the package list replaces this
						// window straight away.
						GamePackageDialog.this.dialog.dismiss();
					}

					// This sets state to 2.
					GamePackageDialog.this.showPackages(false);
					return false;
				}
			});
			this.showWithAnimation();
			// Replaces the listener from setupWindow, so a backdrop tap here always notifies and
			// closes, whatever dismissOnTouch holds.
			View backLayout = this.dialog.findViewById(ResourceIds.back_layout);
			if (backLayout != null) {
				backLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						GamePackageDialog.this.notifyDismissed();
						GamePackageDialog.this.dismissWithAnimation();
					}
				});
			}

		}
	}

	public final void showPackages(boolean defaultShowAllPackages) {
		if (!((Activity) this.context).isFinishing()) {
			this.dialog = new Dialog(this.context);
			this.dialog.requestWindowFeature(1);
			this.dialog.setContentView(ViewIds.dialog_packages);
			// Declared before the click handlers so that they read its selection and expand it
			// when they fire.
			final PackageAdapter adapter = new PackageAdapter(this.context);
			ImageView closeIcon = this.dialog.findViewById(ResourceIds.packages_close_icon);
			closeIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					GamePackageDialog.this.dismissWithAnimation();
					GamePackageDialog.this.notifyDismissed();
				}
			});
			TextView packagesButton = this.dialog.findViewById(ResourceIds.packages_button);
			(new ClickBinder(packagesButton, true)).bind(new ClickBinder.ClickListener() {
				public boolean onClick(View view) {
					GamePackageDialog.this.state = 1;
					GamePackageDialog.this.dismissWithAnimation();
					// Each condition guards the lookup. The selection must be a valid index and a
					// listener must be set. Without a listener the dialog still closes and no
					// dismissal is reported, as notifyDismissed is not called on this path.
					if (GamePackageDialog.this.packages != null && !GamePackageDialog.this.packages.isEmpty()
							&& adapter.selectedIndex >= 0 && adapter.selectedIndex < GamePackageDialog.this.packages.size()
							&& GamePackageDialog.this.listenerHolder != null
							&& GamePackageDialog.this.listenerHolder.listener != null) {
						GamePackageDialog.this.listenerHolder.listener.onPackageSelected((GamePackageDialog.this.packages.get(adapter.selectedIndex)).getProduct());
					}

					return false;
				}
			});
			RecyclerView recycler = this.dialog.findViewById(ResourceIds.packages_recycler);
			recycler.setLayoutManager(new LinearLayoutManager(this.context));
			final TextView showAllButton = this.dialog.findViewById(ResourceIds.show_all_button);
			// A full list starts expanded with the show-all button hidden. Otherwise state stays 2
			// until the button is tapped.
			if (defaultShowAllPackages) {
				this.state = 3;
				adapter.expand();
				showAllButton.setVisibility(View.GONE);
			} else {
				this.state = 2;
				showAllButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						GamePackageDialog.this.state = 3;
						showAllButton.setVisibility(View.GONE);
						adapter.expand();
					}
				});
			}

			// The adapter can be expanded before it is attached; the count is read when the list
			// first lays out.
			recycler.setAdapter(adapter);
			// Runs after the content view is set, so it finds back_layout. The listener it
			// installs is replaced just below.
			this.setupWindow();
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Here the listener hears of the dismissal before the slide-out starts, the
					// reverse of the close icon's order.
					GamePackageDialog.this.notifyDismissed();
					GamePackageDialog.this.dismissWithAnimation();
				}
			});
			this.showWithAnimation();
			View backLayout = this.dialog.findViewById(ResourceIds.back_layout);
			if (backLayout != null) {
				backLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						GamePackageDialog.this.notifyDismissed();
						GamePackageDialog.this.dismissWithAnimation();
					}
				});
			}

		}
	}

	public final void notifyDismissed() {
		// The reset comes first so that a listener calling getState sees 1.
		this.state = 1;
		if (this.listenerHolder != null && this.listenerHolder.listener != null) {
			this.listenerHolder.listener.onDismiss();
		}

	}

	public static class PackageViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout rootLayout;
		public TextView titleView;
		public TextView detailView;
		public TextView statusView;
		public ImageView iconView;

		public PackageViewHolder(@NonNull View itemView) {
			super(itemView);
			this.rootLayout = itemView.findViewById(ResourceIds.package_root);
			this.titleView = itemView.findViewById(ResourceIds.package_title);
			this.detailView = itemView.findViewById(ResourceIds.package_detail);
			this.statusView = itemView.findViewById(ResourceIds.package_status);
			this.iconView = itemView.findViewById(ResourceIds.package_icon);
		}
	}

	/**
	 * A non-static inner class, so it reads the dialog's current packages list and context
	 * directly.
	 */
	public class PackageAdapter extends RecyclerView.Adapter<GamePackageDialog.PackageViewHolder> {
		public LayoutInflater inflater;
		public boolean expanded = false;
		/**
		 * Starts at 0, so the first row is highlighted and chosen unless the user taps another.
		 * The choice survives expand, which only changes the row count.
		 */
		public int selectedIndex = 0;

		public PackageAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public void expand() {
			this.expanded = true;
			this.notifyDataSetChanged();
		}

		@NonNull
		public GamePackageDialog.PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new GamePackageDialog.PackageViewHolder(this.inflater.inflate(ViewIds.item_package, parent, false));
		}

		public void onBindViewHolder(@NonNull GamePackageDialog.PackageViewHolder holder, int position) {
			this.bindItem(holder, position);
		}

		// Only the first three packages are listed until the list is expanded
		public int getItemCount() {
			if (GamePackageDialog.this.packages != null && GamePackageDialog.this.packages.size() != 0) {
				// For example, five packages give three rows collapsed and five expanded; two
				// packages give two rows either way.
				return this.expanded ? GamePackageDialog.this.packages.size() : Math.min(3, GamePackageDialog.this.packages.size());
			} else {
				return 0;
			}
		}

		/**
		 * Holders are recycled, so the else branch must reset the background and icon that an
		 * earlier selected row may have left.
		 */
		public void bindItem(GamePackageDialog.PackageViewHolder holder, int position) {
			if (position == this.selectedIndex) {
				holder.rootLayout.setBackground(ContextCompat.getDrawable(GamePackageDialog.this.context, LayoutIds.package_selected_background));
				holder.iconView.setImageResource(LayoutIds.package_selected_icon);
			} else {
				holder.rootLayout.setBackground(null);
				holder.iconView.setImageResource(LayoutIds.package_unselected_icon);
			}

			holder.detailView.setText(String.valueOf((GamePackageDialog.this.packages.get(position)).getDetailValue()));
			holder.titleView.setText(String.valueOf((GamePackageDialog.this.packages.get(position)).getTitleValue()));
			holder.statusView.setText((GamePackageDialog.this.packages.get(position)).getStatusText());
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The position is read at tap time rather than captured, because bound
					// positions can go stale. A NO_POSITION result of -1 fails the bounds check in
					// the confirm handler. The full rebind then clears the old highlight.
					PackageAdapter.this.selectedIndex = holder.getAbsoluteAdapterPosition();
					PackageAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	public interface GameSelectionListener {
		boolean onPackageSelected(SubscriptionProduct product);

		boolean onDismiss();
	}

	public static class GameListenerHolder {
		public GamePackageDialog.GameSelectionListener listener;
		public GamePackageDialog.GameSelectionListener secondListener;

		public GameListenerHolder() {
		}
	}
}
