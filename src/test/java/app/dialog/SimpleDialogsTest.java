/*
 * Builds each simple dialog on a bare activity, taps its buttons and records every listener call
 * in the heard list. tap() clicks a view and then advances the main looper 400 ms, so dismissals
 * and posted callbacks run before the next step. The test registers itself on the default EventBus
 * before each test and unregisters after. PurchaseEvent and AnalyticsEvent posts therefore land in
 * heard too, in the same order as the listener calls, and each test checks that order in a single
 * assertion. Dialogs that open pages are checked through the next activity intent the shadow
 * recorded.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.ProductDetails;
import app.billing.PurchaseEvent;
import app.core.DefaultLanguageProvider;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.utils.SubscriptionProductTest;
import db.AnalyticsEvent;
import app.res.R;

/** Each simple dialog shows its texts and each of its buttons reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class SimpleDialogsTest {
    private Activity activity;
    /**
     * Order matters: assertions compare the whole list, or a slice of it by index.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(PurchaseEvent event) {
        // Records, for example, "purchase 2" for a PurchaseEvent with state 2.
        heard.add("purchase " + event.state);
    }

    @Subscribe
    public void on(AnalyticsEvent event) {
        // An AnalyticsEvent with flag 10 shows up as "event 10".
        heard.add("event " + event.flag);
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // 400 ms covers the dismissal and callbacks posted after a click.
        later(400);
    }

    private static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // String concatenation turns a missing data URI into the word "null".
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void confirmAndOptionDialogs() {
        ConfirmDialog2 confirm = new ConfirmDialog2(activity);
        confirm.setCallback(() -> heard.add("confirm"));
        confirm.showConfirm(false);
        // Cancel closes the dialog without calling the callback, so only the second dialog's
        // confirm reaches heard.
        tap(confirm.dialog, R.id.confirm_cancel_button);
        assertFalse(confirm.dialog.isShowing());
        confirm = new ConfirmDialog2(activity);
        confirm.setCallback(() -> heard.add("confirm"));
        confirm.showConfirm(true);
        tap(confirm.dialog, R.id.confirm_button);

        OptionDialog option = new OptionDialog(activity);
        option.setListener(new OptionDialog.Callback() {
            public boolean onFirstOption() {
                // heard.add always returns true, so every callback returns true.
                return heard.add("first");
            }

            public boolean onSecondOption() {
                return heard.add("second");
            }

            public boolean onCancel() {
                return heard.add("cancel");
            }
        });
        option.showDialog(true);
        tap(option.dialog, R.id.first_button);
        // The show task puts the option dialog up again so its second button can be tapped.
        option.createShowTask().onDismiss();
        tap(option.dialog, R.id.second_button);
        // Each option is followed by a "cancel" entry in the expected order.
        assertEquals(List.of("confirm", "first", "cancel", "second", "cancel"), heard);

        ChoiceDialog choice = new ChoiceDialog(activity, new ChoiceDialog.ChoiceListener() {
            public void onConfirm() {
                heard.add("choice");
            }

            public void onDismiss() {
                heard.add("dismiss");
            }
        });
        choice.show(false);
        tap(choice.dialog, R.id.accept_button);
        // Entries 5 and 6 show that accept reports onDismiss before onConfirm.
        assertEquals(List.of("dismiss", "choice"), heard.subList(5, 7));
    }

    @Test
    public void inputAndInfoDialogs() {
        InputDialog input = new InputDialog(activity);
        input.setListener((dialog, text) -> heard.add(text));
        input.showInput();
        ((EditText) input.dialog.findViewById(R.id.input_text)).setText("  SPRING24 ");
        tap(input.dialog, R.id.apply_button);
        input.showLoadingAnimation();
        // While loading, the content is INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, input.dialog.findViewById(R.id.content_view).getVisibility());
        input.hideLoadingAnimation();
        assertEquals(View.VISIBLE, input.dialog.findViewById(R.id.content_view).getVisibility());
        tap(input.dialog, R.id.outside_view);
        assertFalse(input.dialog.isShowing());
        // Tapping outside only closes the dialog; the listener was called once, by Apply.
        assertEquals(List.of("SPRING24"), heard);

        InfoDialog info = new InfoDialog(activity);
        info.show();
        later(400);
        assertTrue(info.dialog.isShowing());
        tap(info.dialog, R.id.back_button);
        assertFalse(info.dialog.isShowing());
    }

    @Test
    public void linkDialogsOpenTheirPages() {
        new PermissionDialog(activity).showPermission(false);
        tap(ShadowDialog.getLatestDialog(), R.id.settings_button);
        // The default permission dialog opens notification settings with no data URI.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS + " null", started());
        new PermissionDialog(activity, true, false).showPermission(false);
        tap(ShadowDialog.getLatestDialog(), R.id.settings_button);
        // The (true, false) variant instead asks for exact alarms for the app's own package.
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM package:app.res", started());

        ExitInfoDialog exit = new ExitInfoDialog(activity, () -> heard.add("closed"));
        exit.showDialog(true);
        tap(exit.dialog, R.id.contactButton);
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@vendor.example", started());
        exit = new ExitInfoDialog(activity, () -> heard.add("closed"));
        exit.showDialog(false);
        tap(exit.dialog, R.id.websiteButton);
        assertEquals(Intent.ACTION_VIEW + " https://www.vendor.example/", started());
        // Each exit dialog ran its close action once, whichever button was tapped.
        assertEquals(List.of("closed", "closed"), heard);
    }

    @Test
    public void promoDialogsShowTheirValuesAndReachTheirListeners() {
        ActionDialog rate = new ActionDialog(activity, 100);
        rate.setListener(() -> heard.add("rate"));
        rate.showDialog(true);
        tap(rate.dialog, R.id.first_button);
        // The first button stores the rate-app state both generally and for the value given to the
        // constructor.
        assertTrue(AppPreferences.isRateAppStateFor(activity, 100) && AppPreferences.isRateAppState(activity));
        rate.createShowTask().onDismiss();
        // Shown again through its show task, the second button also reaches the listener, so
        // "rate" appears twice.
        tap(rate.dialog, R.id.second_button);

        AppPreferences.setReferredCount(activity, 3);
        CoinsDialog coins = new CoinsDialog(activity);
        coins.setListener(() -> heard.add("coins"));
        coins.show(true);
        // With a referred count of 3, the title is formatted with "15" and "3".
        assertEquals(activity.getString(R.string.coins_earned_format, "15", "3"), text(coins.dialog, R.id.coins_title));
        tap(coins.dialog, R.id.refer_button);
        // Refer resets the referred count to 0.
        assertEquals(0, AppPreferences.getReferredCount(activity));

        MenuDialog menu = new MenuDialog(activity);
        menu.setListener(() -> heard.add("menu"));
        menu.show(true);
        tap(menu.dialog, R.id.level_warning_checkbox_container);
        // Tapping the checkbox row turns the level warning off.
        assertFalse(AppPreferences.isLevelWarningShow(activity));
        // Open demo calls the listener and then posts an AnalyticsEvent with flag 10, giving
        // "menu" and then "event 10".
        tap(menu.dialog, R.id.open_demo_button);

        MessageDialog message = new MessageDialog(activity);
        message.setListener(() -> heard.add("keep"));
        message.showDialog(true);
        String course = new DefaultLanguageProvider().getLanguageName(activity);
        assertEquals(activity.getString(R.string.message_format, course), text(message.dialog, R.id.message_text));
        tap(message.dialog, R.id.keep_button);

        AppPreferences.setFlowers(activity, 42);
        PointsDialog points = new PointsDialog(activity);
        points.setCallback(() -> heard.add("points"));
        points.showPoints(true);
        // The stored flower count 42 is formatted into the points message.
        assertEquals(activity.getString(R.string.points_message, "42"), text(points.dialog, R.id.points_text));
        tap(points.dialog, R.id.points_button);
        assertEquals(List.of("rate", "rate", "coins", "menu", "event 10", "keep", "points"), heard);
    }

    @Test
    public void acceptAndDeclineDialogClosesItsHostOnDecline() {
        ConfirmDialog3.ConfirmCallback callback = new ConfirmDialog3.ConfirmCallback() {
            public boolean onAccept() {
                return heard.add("accept");
            }

            public boolean onDecline() {
                return heard.add("decline");
            }
        };
        ConfirmDialog3 accept = new ConfirmDialog3(activity);
        // The callback is set after show() and still receives the accept tap.
        accept.show(true);
        accept.setCallback(callback);
        tap(accept.dialog, R.id.confirm_accept_button);
        // Accept closes the dialog and leaves the activity running.
        assertFalse(accept.dialog.isShowing() || activity.isFinishing());
        ConfirmDialog3 decline = new ConfirmDialog3(activity);
        decline.setCallback(callback);
        decline.show(false);
        tap(decline.dialog, R.id.confirm_close_button);
        // Decline finishes the hosting activity.
        assertTrue(activity.isFinishing());
        assertEquals(List.of("accept", "decline"), heard);
    }

    @Test
    public void gamePackagesListAndChooseAPackage() {
        ArrayList<SubscriptionProduct> products = new ArrayList<>();
        // Loads five products by id; the list below shows 3 or all 5 of them, depending on state.
        for (ProductDetails product : SubscriptionProductTest.load(activity, "com.fel.all.gamepackage",
                "com.fel.all.gamepackage1", "com.fel.all.gamepackage2", "com.fel.all.gamepackage3", "com.fel.all.gamepackage4")) {
            products.add(product.getSubscriptionProduct());
        }
        GamePackageDialog packages = new GamePackageDialog(activity, products, false);
        packages.setListener(new GamePackageDialog.GameSelectionListener() {
            public boolean onPackageSelected(SubscriptionProduct product) {
                return heard.add(product.getProductId());
            }

            public boolean onDismiss() {
                return heard.add("dismiss");
            }
        });
        packages.showForState(1);
        int[] offer = new DefaultLanguageProvider().getOfferValues(activity);
        // State 1 shows the offer message formatted with the two offer values for the current
        // language.
        assertEquals(activity.getString(R.string.package_offer_message, "" + offer[0], "" + offer[1]), text(packages.dialog, R.id.message_text));
        tap(packages.dialog, R.id.start_cancel_button);
        RecyclerView list = packages.dialog.findViewById(R.id.packages_recycler);
        // Cancel on the start page moves to state 2, whose list has 3 items.
        assertEquals(2 + " " + 3, packages.getState() + " " + list.getAdapter().getItemCount());
        tap(packages.dialog, R.id.show_all_button);
        // Show all moves to state 3 and lists all 5 packages.
        assertEquals(3 + " " + 5, packages.getState() + " " + list.getAdapter().getItemCount());
        assertEquals(AppUtils.formatPrice(activity, "USD", 2990000L), ((TextView) list.getChildAt(1).findViewById(R.id.package_status)).getText().toString());
        // Row 1 is chosen, and the packages button then passes that product to the listener.
        list.getChildAt(1).performClick();
        tap(packages.dialog, R.id.packages_button);
        // The dialog is shown again at its current state, and the close icon reaches onDismiss.
        packages.showForState(packages.getState());
        tap(packages.dialog, R.id.start_close_icon);
        assertEquals(List.of("com.fel.all.gamepackage1", "dismiss"), heard);
    }

    @Test
    public void progressSummaryShowsItsCountsAndResets() {
        ProgressSummaryDialog summary = new ProgressSummaryDialog(activity, 0, 3, 0);
        summary.setListener(() -> heard.add("action"));
        summary.showDialog(true);
        // Counts of 0 hide their messages; only the second message shows, formatted with "3".
        assertEquals(View.GONE, summary.dialog.findViewById(R.id.first_message).getVisibility());
        assertEquals(activity.getString(R.string.second_message_format, "3"), text(summary.dialog, R.id.second_message));
        assertEquals(View.GONE, summary.dialog.findViewById(R.id.third_message).getVisibility());
        tap(summary.dialog, R.id.reset_button);
        summary.createShowTask().onDismiss();
        tap(summary.dialog, R.id.cancel_button);
        // Reset gives "action" and then "event 10"; cancel, on the dialog shown again, gives
        // "action" alone.
        assertEquals(List.of("action", "event 10", "action"), heard);
    }

    @Test
    public void progressSummaryShownAgainClosesTheOldWindow() {
        ProgressSummaryDialog summary = new ProgressSummaryDialog(activity, 0, 3, 0);
        summary.showDialog(false);
        Dialog first = summary.dialog;
        // The show task builds a new window in the dialog field and closes the old one, so only
        // one summary is ever up.
        summary.createShowTask().onDismiss();
        assertFalse(first.isShowing());
        assertTrue(summary.dialog.isShowing());
    }

    @Test
    public void updateButtonRunsTheActionOnce() {
        UpdateDialogController update = new UpdateDialogController(activity);
        update.setListener(() -> heard.add("action"));
        update.show(1);
        tap(update.dialog, R.id.update_button);
        // A single tap gives exactly one "action".
        assertEquals(List.of("action"), heard);
    }

    @Test
    public void updateDialogConfirmsTheUpdate() {
        UpdateDialogController update = new UpdateDialogController(activity);
        update.setListener(() -> heard.add("action"));
        update.show(1);
        assertTrue(update.isDialogShowing());
        tap(update.dialog, R.id.update_button);
        assertFalse(update.isDialogShowing());
        // After the update dialog closes, a question dialog from updater asks for confirmation,
        // and its positive button leads to a PurchaseEvent with state 2.
        tap(update.updater.dialog, R.id.question_positive);
        // 1000 ms lets the purchase flow started by the positive button post its event.
        later(1000);
        assertTrue(heard.contains("purchase 2"));
    }
}
