/*
 * Lets the user enter a promo code, sends it to a Firebase callable function and shows what the
 * server granted or why it refused. show builds the dialog and caps its height. The activate
 * button and the keyboard's Done key both lead to submit, which checks the connection and the
 * input and then calls activatePromo. activatePromo reads the response's "commands" map into an
 * ActivationResult, a count and an optional course list or offer key, or hands an "error" map to
 * parseResponse. showResult then dismisses this dialog, refreshes premium state or stores a
 * deep-link offer where the result needs it, posts EventBus events and opens a message dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import events.EventMessage;
import db.OfferItem;
import app.premium.PremiumChangedEvent;
import app.billing.ProductDetails;
import app.purchase.PurchaseManager;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

public class PromoCodeDialog extends BaseDialog {

    /**
     * The code entry field, assigned in show and read by submit.
     */
    private EditText input;
    /**
     * The activate button, which submit disables while a code is being handled.
     */
    private LinearLayout submitButton;
    /**
     * The progress dialog, created in show and displayed while the server call runs; activatePromo
     * checks it for null because it is set only once show has passed its isFinishing check.
     */
    private LoadingDialog loader;
    /**
     * Must be an Activity: it is cast to Activity throughout, to MainActivity for subscription
     * results and to SignInActivity when an offer purchase is launched.
     */
    private final Context context;

    public PromoCodeDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    public void show() {

        // When the host Activity is finishing, nothing is built and the dialog is not shown.
        if (!((Activity) context).isFinishing()) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceIds.dialog_promo_code);

            setupWindow();

            loader = new LoadingDialog();

            LinearLayout layoutUp = dialog.findViewById(ViewIds.promo_layout_up);

            TextViewCustom appName = dialog.findViewById(ViewIds.promo_title);
            LinearLayout layoutDown = dialog.findViewById(ViewIds.promo_layout_down);
            TextViewCustom msg = dialog.findViewById(ViewIds.promo_message);
            LinearLayout layoutHorizontal = dialog.findViewById(ViewIds.promo_buttons_layout);

            input = dialog.findViewById(ViewIds.promo_input);
            LinearLayout layoutLeft = dialog.findViewById(ViewIds.promo_cancel_button);
            TextViewCustom txtLeft = dialog.findViewById(ViewIds.promo_cancel_text);
            submitButton = dialog.findViewById(ViewIds.promo_activate_button);
            TextViewCustom txtRight = dialog.findViewById(ViewIds.promo_activate_text);

            appName.setText(context.getString(StringIds2.promo_code_title));
            msg.setTextHtml(context.getString(StringIds2.promo_code_message));
            txtLeft.setText(context.getString(StringIds2.promo_code_cancel));
            txtRight.setText(context.getString(StringIds2.promo_code_activate));

            // A horizontal layout places the cancel and activate buttons side by side.
            layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);

            // The keyboard's Done action submits the same way the activate button does; returning
            // true consumes that action, and any other action is left to default handling.
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submit();
                        return true;
                    }
                    return false;
                }
            });

            // Tapping the field explicitly asks the input method to show its keyboard for it.
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            // Measured heights exist only after a layout pass, so the height cap is applied from a
            // global layout listener.
            msg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the requestLayout call below does not
                    // make it resize again on every later layout.
                    msg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int pupUpHeight = layoutUp.getMeasuredHeight();
                    int downHeight = layoutDown.getMeasuredHeight();

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;

                    // Keep the dialog within 75% of the screen height
                    float popupAllWeight = (100f / height * (pupUpHeight + downHeight));
                    // Example: on a 2000 px screen, heights of 800 and 900 give 85, which is at
                    // least 75, so minus is 500 and the lower part is set to 2000 - 800 - 500 =
                    // 700, making the whole dialog 1500 px, or 75%.
                    if (popupAllWeight >= 75f) {
                        int minus = (int) (height / 100f * 25f);
                        layoutDown.getLayoutParams().height = height - pupUpHeight - minus;
                        layoutDown.requestLayout();
                    }
                }
            });

            ClickBinder layoutLeftClick = new ClickBinder(layoutLeft, true);
            layoutLeftClick.setListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View v) {
                    dismissDialog();
                    return false;
                }
            });

            ClickBinder layoutRightClick = new ClickBinder(submitButton, true);
            layoutRightClick.setListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View v) {
                    submit();
                    return false;
                }
            });

            showAnimated();
        }
    }

    /**
     * Reads the code, blocks further submits and either reports an error or starts activation and
     * closes this dialog.
     */
    private void submit() {
        String code = input.getText().toString();

        // The button is disabled at once so repeated taps cannot start a second activation; only
        // the empty-code branch re-enables it, because the other branches dismiss the dialog.
        submitButton.setEnabled(false);

        // A connection state of 0 leads to the no-connection message instead of a server call.
        if (AppUtils.getConnectionState(context) == 0) {
            if (!((Activity) context).isFinishing()) {
                dismissDialog();
                ErrorDialog dialog = new ErrorDialog();
                dialog.showMessage(context, context.getString(StringIds2.no_connection_title), context.getString(StringIds2.no_connection_message));
            }
        } else {
            // Input made only of whitespace counts as empty, but a non-empty code is sent
            // untrimmed.
            if (code.trim().isEmpty()) {
                submitButton.setEnabled(true);
                ErrorDialog dialog = new ErrorDialog();
                dialog.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_empty));
            } else {
                // The call is asynchronous, so this dialog is dismissed right away while the
                // loader stays up until the server answers.
                activatePromo(code);
                dismissDialog();
            }
        }
    }

    /**
     * Shows the loader, calls the "PROMOCODE_activate" function and turns its response into a call
     * to showResult, either directly or through parseResponse.
     */
    private void activatePromo(String code) {

        if (loader != null) {
            loader.show(context);
        }

        // The server receives the raw code together with the id of the course currently selected
        // in the app.
        Map<String, Object> params = new HashMap<>();
        params.put("promocode", code);
        params.put("course_id", AppUtils.getCourseId(context));

        FirebaseFunctions.getInstance().getHttpsCallable("PROMOCODE_activate").call(params).addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
            @Override
            public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                if (loader != null)
                    loader.dismiss();

                // Any failed task produces the generic error message.
                if (!task.isSuccessful()) {
                    showResult(ActivationResult.ANOTHER_ERROR, 0, null, null);
                } else {
                    // A successful call with no result or no data is also reported as the generic
                    // error.
                    if (task.getResult() != null && task.getResult().getData() != null) {
                        ActivationResult flag = ActivationResult.ANOTHER_ERROR;
                        String offer = null;
                        Object name;
                        Object value;
                        // The data is expected to be a map that holds either a "commands" map or
                        // an "error" map.
                        HashMap<String, Object> result_map = (HashMap<String, Object>) task.getResult().getData();
                        if (result_map.containsKey("commands")) {
                            HashMap<String, Object> commands = (HashMap<String, Object>) result_map.get("commands");

                            // A "commands" key with a null value is handled as an error response.
                            if (commands != null) {
                                name = commands.get("name");
                                value = commands.get("value");
                            } else {
                                parseResponse(result_map);
                                return;
                            }

                            int numValueCode = 0;
                            ArrayList<Integer> list = null;
                            // A missing name or value, or a name no case matches, leaves the flag
                            // at ANOTHER_ERROR with a count of 0, which shows the generic error.
                            if (name != null && value != null) {
                                switch (name.toString()) {
                                    case "all_in_one_lifetime_all":
                                        flag = ActivationResult.LIFE_TIME_ALL;
                                        // The numeric value travels on to showResult, where 1
                                        // selects the singular subscription text and any other
                                        // number is inserted into the plural subscription or hint
                                        // messages.
                                        numValueCode = Integer.parseInt(value.toString());
                                        break;
                                    case "all_in_one_lifetime_course":
                                        flag = ActivationResult.LIFE_TIME_COURSE;
                                        numValueCode = Integer.parseInt(value.toString());
                                        break;
                                    case "all_in_one_subscription_all":
                                        flag = ActivationResult.SUBSCRIBE_ALL;
                                        numValueCode = Integer.parseInt(value.toString());
                                        break;
                                    case "all_in_one_subscription_course":
                                        flag = ActivationResult.SUBSCRIBE_CURRENT;
                                        numValueCode = Integer.parseInt(value.toString());
                                        break;
                                    case "all_in_one_subscription_custom":
                                        flag = ActivationResult.SUBSCRIBE_CUSTOM;
                                        // Value format: "<number>:<course id>,<course id>,..."
                                        try {
                                            // Example: "3:12,7" gives numValueCode 3 and list [12,
                                            // 7]; a value without exactly one colon leaves list
                                            // null, so showResult shows nothing for this case.
                                            String[] subs = value.toString().split(":");

                                            if (subs.length == 2) {
                                                list = new ArrayList<>();
                                                try {
                                                    numValueCode = Integer.parseInt(subs[0]);
                                                } catch (Exception e) {
                                                    // A count that does not parse ends the switch with
                                                    // an empty list and a count of 0, so showResult
                                                    // shows no message.
                                                    break;
                                                }

                                                // An id that fails to parse stops the loop but keeps
                                                // the ids added before it; for example, "2:5,x,9"
                                                // gives [5].
                                                try {
                                                    String[] array = subs[1].split(",");

                                                    for (String s : array) {
                                                        list.add(Integer.valueOf(s.trim()));
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        break;
                                    case "all_in_one_hints_easy":
                                        flag = ActivationResult.EASY_HINTS;
                                        numValueCode = Integer.parseInt(value.toString());
                                        break;
                                    case "all_in_one_hints_smart":
                                        flag = ActivationResult.SMART_HINTS;
                                        numValueCode = Integer.parseInt(value.toString());
                                        break;
                                    case "all_in_one_offer":
                                        flag = ActivationResult.OFFER;
                                        // The offer key is passed on as text and matched against
                                        // the fixed offer names in showResult.
                                        offer = value.toString();
                                        break;
                                }
                            }

                            showResult(flag, numValueCode, offer, list);
                        } else {
                            parseResponse(result_map);
                        }
                    } else {
                        showResult(ActivationResult.ANOTHER_ERROR, 0, null, null);
                    }
                }
            }
        });
    }

    /**
     * Maps the server's error code to a result and shows it. Example: an "error" map whose "code"
     * is "4" gives ALREADY_USED. A missing "error" key, a null map, a missing code or any code
     * other than 2, 4 or 429 gives ANOTHER_ERROR. If the cast or the number parsing throws, the
     * exception is caught and no message is shown.
     */
    @SuppressWarnings("unchecked")
    private ActivationResult parseResponse(@NonNull HashMap<String, Object> result_map) {
        ActivationResult flag = ActivationResult.ANOTHER_ERROR;
        try {
            if (result_map.containsKey("error")) {
                HashMap<String, Object> errorMap = (HashMap<String, Object>) result_map.get("error");
                Object code_object = null;

                if (errorMap != null) {
                    code_object = errorMap.get("code");
                }

                int code = -1;
                if (code_object != null) {
                    code = Integer.parseInt(code_object.toString());
                }

                switch (code) {
                    case 2:
                        flag = ActivationResult.INVALID;
                        break;
                    case 4:
                        flag = ActivationResult.ALREADY_USED;
                        break;
                    case 429:
                        flag = ActivationResult.MANY_REQUESTS;
                        break;
                }
            }

            showResult(flag, 0, null, null);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Exception: ")
                    .append(e.getMessage());
        }

        return flag;
    }

    /**
     * Closes this dialog and shows the outcome in a message dialog. Subscription results first
     * refresh the host's premium state, and offer results may store a deep-link offer and later
     * launch a purchase.
     */
    private void showResult(ActivationResult activationResult, int numValueCode, String offerStatus, ArrayList<Integer> courses) {
        // The dismissal depends on the host still running, but the message dialogs below are
        // created either way.
        if (!((Activity) context).isFinishing()) {
            dismissDialog();
        }

        switch (activationResult) {
            case LIFE_TIME_ALL: {
                // Lifetime results post only the CODE event and do not call refreshPremiumState.
                EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                ErrorDialog dialog = new ErrorDialog();
                dialog.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_lifetime_all));
                break;
            }
            case LIFE_TIME_COURSE:
                EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                ErrorDialog dialog = new ErrorDialog();
                // The message names the course that is currently selected, looked up by its id.
                dialog.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_lifetime_course, AppUtils.getCourseName(context, AppUtils.getCourseId(context))));
                break;
            case SUBSCRIBE_ALL:
                ((MainActivity) context).refreshPremiumState();
                // A count of 1 selects the singular text; every other count, including 0, uses the
                // plural text with the number inserted.
                if (numValueCode == 1) {
                    ErrorDialog dialog1 = new ErrorDialog();
                    dialog1.showMessage(context, context.getString(StringIds2.promo_code_success_title), context.getString(StringIds2.promo_code_subscription_all_single));
                } else {
                    ErrorDialog dialog1 = new ErrorDialog();
                    dialog1.showMessage(context, context.getString(StringIds2.promo_code_success_title), context.getString(StringIds2.promo_code_subscription_all_multiple, String.valueOf(numValueCode)));
                }
                EventBus.getDefault().post(new PremiumChangedEvent(1));
                EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                break;
            case SUBSCRIBE_CURRENT:
                ((MainActivity) context).refreshPremiumState();
                if (numValueCode == 1) {
                    ErrorDialog dialog2 = new ErrorDialog();
                    dialog2.showMessage(context, context.getString(StringIds2.promo_code_success_title), context.getString(StringIds2.promo_code_subscription_course_single));
                } else {
                    ErrorDialog dialog2 = new ErrorDialog();
                    dialog2.showMessage(context, context.getString(StringIds2.promo_code_success_title), context.getString(StringIds2.promo_code_subscription_course_multiple, String.valueOf(numValueCode)));
                }
                EventBus.getDefault().post(new PremiumChangedEvent(1));
                EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                break;
            case SUBSCRIBE_CUSTOM:
                // A null or empty course list shows no message at all.
                if (courses != null && !courses.isEmpty()) {
                    int currentCourse = AppUtils.getCourseId(context);
                    String text = "";
                    for (int i = 0; i < courses.size(); i++) {
                        int currentNumber = courses.get(i);

                        // Example: with courses [3, 8] and current course 8, the premium refresh
                        // and both events run once, on the entry for 8, and the text reads the
                        // name of course 3, a comma, then the name of course 8; if the current
                        // course id appears twice, they run twice.
                        if (currentNumber == currentCourse) {
                            ((MainActivity) context).refreshPremiumState();
                            EventBus.getDefault().post(new PremiumChangedEvent(1));
                            EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                        }

                        if (i > 0) {
                            text += ", ";
                        }

                        text += AppUtils.getCourseName(context, currentNumber);
                    }

                    // The message receives the number of courses and their joined names, plus the
                    // count when it is not 1.
                    if (numValueCode == 1) {
                        ErrorDialog dialog5 = new ErrorDialog();
                        dialog5.showMessage(context, context.getString(StringIds2.promo_code_success_title), context.getString(StringIds2.promo_code_subscription_custom_single, String.valueOf(courses.size()), text));
                    } else {
                        ErrorDialog dialog5 = new ErrorDialog();
                        dialog5.showMessage(context, context.getString(StringIds2.promo_code_success_title), context.getString(StringIds2.promo_code_subscription_custom_multiple, String.valueOf(courses.size()), text, String.valueOf(numValueCode)));
                    }
                }
                break;
            case EASY_HINTS: {
                ErrorDialog dialog3 = new ErrorDialog();
                dialog3.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_easy_hints, String.valueOf(numValueCode)));
                break;
            }
            case SMART_HINTS: {
                ErrorDialog dialog4 = new ErrorDialog();
                dialog4.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_smart_hints, String.valueOf(numValueCode)));
                break;
            }
            case OFFER:
                // A null offer key produces the invalid-code message in the else branch below.
                if (offerStatus != null) {
                    // Only this product id is looked up; if it is not found, offerId stays null
                    // and the offer-unavailable message is shown.
                    String productId = "com.fel.all.subscription";
                    String offerId = null;

                    SubscriptionManager m = SubscriptionManager.getInstance(context);
                    ProductDetails product = m.getProductById(productId);

                    if (product != null) {
                        SubscriptionProduct current = null;
                        SubscriptionProduct selected = null;
                        switch (offerStatus) {
                            case "offer-30":
                                SubscriptionProduct.PlanOffer offer30_12m = product.getSubscriptionProduct().getOffer12m();
                                SubscriptionProduct.PlanOffer offer30_12mOff30 = product.getSubscriptionProduct().getOffer12mOff30();
                                // The offer is recorded only when isPurchaseAvailable allows it;
                                // otherwise offerId stays null and the unavailable message
                                // follows.
                                if (AppPreferences.isPurchaseAvailable(context, offer30_12mOff30)) {
                                    offerId = offer30_12mOff30.getOfferId();
                                    int value = AppUtils.getOfferDiscountPercent(context, offer30_12m, offer30_12mOff30);
                                    // Stores the offer's product id, the current time, the offer
                                    // id and the discount percent computed from the two plans.
                                    AppPreferences.setDeepLinkOffer(context, offer30_12mOff30.getProductId(), AppUtils.getCurrentTime(), offerId, value);
                                    EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                                }
                                break;
                            case "offer-50":
                                SubscriptionProduct.PlanOffer offer50_12m = product.getSubscriptionProduct().getOffer12m();
                                SubscriptionProduct.PlanOffer offer50_12mOff30 = product.getSubscriptionProduct().getOffer12mOff50();
                                if (AppPreferences.isPurchaseAvailable(context, offer50_12mOff30)) {
                                    offerId = offer50_12mOff30.getOfferId();
                                    int value = AppUtils.getOfferDiscountPercent(context, offer50_12m, offer50_12mOff30);
                                    AppPreferences.setDeepLinkOffer(context, offer50_12mOff30.getProductId(), AppUtils.getCurrentTime(), offerId, value);
                                    EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                                }
                                break;
                            case "offer6month-50":
                                SubscriptionProduct.PlanOffer offer6mOff50 = product.getSubscriptionProduct().getOffer6m();
                                SubscriptionProduct.PlanOffer offer6mOff100 = product.getSubscriptionProduct().getOffer1m();
                                if (AppPreferences.isPurchaseAvailable(context, offer6mOff100)) {
                                    offerId = offer6mOff100.getOfferId();
                                    int value = AppUtils.getOfferDiscountPercent(context, offer6mOff50, offer6mOff100);
                                    AppPreferences.setDeepLinkOffer(context, offer6mOff100.getProductId(), AppUtils.getCurrentTime(), offerId, value);
                                    EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                                }
                                break;
                            case "offer_lifetime-50":
                                // This case reads the lifetime status from SubscriptionManager
                                // instead of the looked-up product, though it is still reached
                                // only when that product was found.
                                OfferItem offerItem50 = SubscriptionManager.getInstance(context).getLifetimeStatus();
                                current = offerItem50.getProduct();
                                selected = offerItem50.getOffer50().getProduct();
                                offerId = selected.getOneTimeOffer().getOfferId();
                                int value50 = AppUtils.getDiscountPercent(current, selected);
                                AppPreferences.setDeepLinkOffer(context, selected.getProductId(), AppUtils.getCurrentTime(), offerId, value50);
                                EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                                break;
                            case "offer_lifetime-30":
                                // Current and selected are the same object here, so the discount
                                // is computed from the product against itself.
                                current = product.getSubscriptionProduct();
                                selected = product.getSubscriptionProduct();
                                offerId = selected.getOneTimeOffer().getOfferId();
                                int value = AppUtils.getDiscountPercent(current, selected);
                                AppPreferences.setDeepLinkOffer(context, selected.getProductId(), AppUtils.getCurrentTime(), offerId, value);
                                EventBus.getDefault().post(new EventMessage(EventMessage.CODE));
                                break;
                        }
                    }

                    ErrorDialog dialog5 = new ErrorDialog();
                    // An offer key that matched no case, or an offer that was not recorded, leaves
                    // offerId null and shows the offer-unavailable message.
                    if (offerId == null) {
                        dialog5.showMessage(context, context.getString(StringIds2.promo_code_offer_unavailable_title), context.getString(StringIds2.promo_code_offer_unavailable_message));
                    } else {
                        final String[] purchaseArgs = {productId, offerId};
                        dialog5.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_offer_available));
                        // The purchase starts only after the message dialog is dismissed, with the
                        // context cast to SignInActivity and the fixed product id plus the chosen
                        // offer id as arguments.
                        dialog5.setListener(new ErrorDialog.InfoListener() {
                            @Override
                            public void onDismissed() {
                                PurchaseManager purchaseManager = new PurchaseManager(context);
                                purchaseManager.launchPurchase((SignInActivity) context, ViewIds.purchase_container, purchaseArgs);
                            }
                        });
                    }
                } else {
                    ErrorDialog dialog5 = new ErrorDialog();
                    dialog5.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_invalid));
                }
                break;
            case INVALID: {
                ErrorDialog dialog6 = new ErrorDialog();
                dialog6.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_invalid));
                break;
            }
            case ALREADY_USED: {
                ErrorDialog dialog7 = new ErrorDialog();
                dialog7.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_already_used));
                break;
            }
            case MANY_REQUESTS: {
                ErrorDialog dialog8 = new ErrorDialog();
                dialog8.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_too_many_requests));
                break;
            }
            case ANOTHER_ERROR: {
                ErrorDialog dialog9 = new ErrorDialog();
                dialog9.showMessage(context, context.getString(StringIds2.promo_code_title), context.getString(StringIds2.promo_code_error));
                break;
            }
        }
    }

    /**
     * The outcomes showResult can display: server refusals, the generic error, and each kind of
     * grant or offer that a command name maps to.
     */
    public enum ActivationResult {
        INVALID,
        ALREADY_USED,
        MANY_REQUESTS,
        ANOTHER_ERROR,
        SUBSCRIBE_ALL,
        SUBSCRIBE_CURRENT,
        SUBSCRIBE_CUSTOM,
        EASY_HINTS,
        SMART_HINTS,
        LIFE_TIME_ALL,
        LIFE_TIME_COURSE,
        OFFER
    }
}
