/*
 * Tracks which purchases and subscriptions the signed-in user holds, storing them in a per-user
 * SQLite table and deriving a cached SubscriptionInfo for the current course. getInstance creates
 * one shared instance per user table name, registers a Firestore snapshot listener and builds the
 * status. Each snapshot delivered without an error, and each one-shot fetch, goes through
 * syncPurchases, which parses documents, upserts rows, rebuilds the status and posts EventBus
 * events when access changed. The status is chosen in priority order: all-course lifetime,
 * lifetime for the course, store subscription, then purchases from other platforms. The static
 * status and purchaseCheckState are shared by all callers and reset on each rebuild.
 */
package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.core.CourseMapper;
import app.onboarding2.OnboardingHelper;
import app.purchase.NotificationScheduler;
import app.res.StringIds2;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AnonymousSignIn;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProduct;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.onesignal.OneSignal;

import db.AnalyticsEvent;
import db.OfferItem;

import e8.AppDatabase;
import database.DatabaseHelper;

import events.EventMessage;

import i5.ContentDatabase;

import j9.SubscriptionEvent;

import ob.PurchaseRecord;

import p9.PurchaseInfo;

import u9.SubscriptionInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Holds its context weakly and swaps it on each getInstance call for the same user table, so
 * queries run against whichever context was passed last. All SQL is built on the static tableName,
 * which getInstance updates before it constructs a new instance.
 */
public class SubscriptionManager extends BaseManager {
    /**
     * Codes written to and compared against the access column: rows with access 1 hold
     * subscription products (see getPlatformPurchases), 0 marks lifetime products and 4 course
     * products such as the remove-ads item in ensureProductRecord; access values 2 and 5 are
     * tested as literals elsewhere.
     */
    private static final int PURCHASE_ACCESS_PREMIUM = 1;
    private static final int PURCHASE_ACCESS_LIFETIME = 0;
    private static final int PURCHASE_ACCESS_COURSE = 4;
    /**
     * One day in milliseconds (86,400,000), used as the grace window for platform 4 renewals,
     * access-2 purchases and the recent-renewal checks, and as the divisor for days left in
     * showSubscriptionMessage.
     */
    private static final int DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Name of the per-user purchase table used in every query here; getInstance replaces both it
     * and the instance when AppUtils reports a different table name, compared case-insensitively.
     */
    public static String tableName = "b_languages_user_data";
    /**
     * Shared cached status. getStatusForCourse rebuilds it only when it is null or belongs to
     * another course, refreshStatus rebuilds it unconditionally, and isCourseActive for a
     * non-current course overwrites it with that course's status.
     */
    public static SubscriptionInfo status;
    public static SubscriptionManager instance;
    /**
     * Set by the constructor and setContext; sendFlowerAction and saveLocalPurchase return early
     * when it has been cleared, and several query methods then return an empty result.
     */
    public WeakReference<Context> contextRef;
    /**
     * Listener holder, created lazily by getOrCreateCallbacks; the asynchronous callbacks check
     * both the holder and the individual listener for null before calling.
     */
    public Callbacks callbacks;
    /**
     * Guards listenSubscriptionStatus so one instance registers the snapshot listener at most
     * once; signInAndUpload clears it when anonymous sign-in creates a new user, letting the
     * listener be registered again for that user's document.
     */
    public boolean uploadStarted;
    /**
     * Static, so it survives instance replacement; the constructor, getStatusForCourse and
     * refreshStatus reset it to -1, and isStatusActive fills it in lazily with the values
     * described at its use.
     */
    public static int purchaseCheckState = -1;
    /**
     * Result of isRemoveAdsAvailable, recomputed when getStatusForCourse rebuilds the status and
     * at the end of a non-empty sync. It starts false, and getInstance uses refreshStatus, which
     * does not set it, so isUpsellNeeded reports false until one of those runs.
     */
    public boolean freeAccess;
    /**
     * Label sent to OneSignal as the user_type tag. buildSubscriptionStatus assigns it only inside
     * branches that find access, so when none match, the label from the previous build is kept.
     */
    public String userType = "free";
    /**
     * Course mapping consulted by resolveCourseId.
     */
    public CourseMapper settings;

    /**
     * Called at the end of each syncPurchases run, after the status was rebuilt, whether or not
     * any documents arrived.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Receives a localized error text from sendFlowerAction, or null when the call succeeded
     * without an error entry.
     */
    public interface MessageListener {
        void onMessage(String message);
    }

    /**
     * Mutable holder, so the refresh and message listeners can be set independently through
     * setRefreshCallback and setMessageCallback.
     */
    public static class Callbacks {
        public MessageListener messageListener;
        public RefreshListener refreshListener;

        public Callbacks() {
        }
    }

    /**
     * Clears the static status and purchase check so a new instance, created for a different user
     * table, does not report the previous user's access; getInstance rebuilds the status right
     * after construction.
     */
    public SubscriptionManager(Context context) {
        contextRef = new WeakReference<>(context);
        purchaseCheckState = -1;
        status = null;
        settings = new CourseMapper();
    }

    /**
     * Returns the shared instance, rebuilding it when none exists or the user table name changed.
     * The table name is stored before construction because the listener and the status queries
     * read it; on reuse only the context is replaced and the cached status is kept.
     */
    public static SubscriptionManager getInstance(Context context) {
        // equalsIgnoreCase means a table name that differs only in letter case keeps the existing
        // instance.
        if (instance == null || !AppUtils.getUserTableName(context).equalsIgnoreCase(tableName)) {
            tableName = AppUtils.getUserTableName(context);
            instance = new SubscriptionManager(context);
            // Registers the Firestore listener first; it returns without registering when there is
            // no Firebase user or the login state is 0, and the status is then still built from
            // whatever rows the local table already holds.
            instance.listenSubscriptionStatus();
            status = instance.refreshStatus(AppUtils.getCurrentCourseId(context, true));
        } else {
            instance.setContext(context);
        }

        return instance;
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * True only when freeAccess is set and the current course is not active. A false freeAccess (a
     * state-1 access-4 row exists, or the flag was never computed) or an active course both give
     * false.
     */
    public boolean isUpsellNeeded() {
        if (!freeAccess || isCourseActive(AppUtils.getCurrentCourseId(contextRef.get(), true))) {
            return false;
        }
        return true;
    }

    /**
     * Maps the id, then answers from the cached status for the current course and from a forced
     * rebuild for any other course. That rebuild replaces the shared static status, which then no
     * longer describes the current course until the next getStatusForCourse or refreshStatus call
     * for it.
     */
    public boolean isCourseActive(int courseID) {
        courseID = resolveCourseId(courseID);
        if (courseID == AppUtils.getCurrentCourseId(contextRef.get(), true)) {
            return isStatusActive(getStatusForCourse(courseID), courseID);
        } else {
            return isStatusActive(refreshStatus(courseID), courseID);
        }
    }

    /**
     * Looks for a non-store purchase row with access 5 that applies to all courses (course 0) or
     * to the current course. Only rows returned by getWebPurchases count: platform other than 1,
     * state other than 0, and a course title found for the native language.
     */
    public boolean hasPromoCode() {
        ArrayList<PurchaseInfo> purchases = getWebPurchases();
        if (purchases != null && !purchases.isEmpty()) {
            for (PurchaseInfo info : purchases) {
                if (info.getAccess() == 5) {
                    if (info.getCourseId() == 0 || info.getCourseId() == AppUtils.getCurrentCourseId(contextRef.get(), true)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads the one-time offer of the product chosen by getCourseStatus and returns true when it
     * is one of the four single-course lifetime ids, its purchase is active, and the offer's own
     * course id is not the current course. The course id is read from the offer, not from the
     * OfferItem, which getCourseStatus may have overwritten.
     */
    public boolean hasLifetimeForOtherCourse() {
        SubscriptionProduct.PlanOffer plan = getCourseStatus().getProduct().getOneTimeOffer();

        if ((plan.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime")
                || plan.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.30off")
                || plan.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.50off")
                || plan.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.70off"))
                && plan.isPurchaseActive() && plan.getCourseId() != AppUtils.getCurrentCourseId(contextRef.get(), true)) {
            return true;
        }

        return false;
    }

    /**
     * Walks all-course store subscription rows (platform 1, access 1, courseId 0) and returns true
     * at the first whose active offer is active and tied to a nonzero course other than the
     * current one; an offer for course 0 does not count. A missing database or cursor gives false.
     */
    public boolean hasAccessToOtherCourse() {
        int currentCourseId = AppUtils.getCurrentCourseId(contextRef.get(), true);

        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {
            String query = "Select * from " + tableName + " where platform = 1 and access = " + PURCHASE_ACCESS_PREMIUM + " And courseId = 0";
            Cursor cursor = db.rawQuery(query);
            if (cursor != null) {
                boolean hasAccess = false;

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while (cursor.isAfterLast() == false) {
                        ProductDetails product = cursorToProduct(cursor);
                        SubscriptionProduct.PlanOffer offer = product.getSubscriptionProduct().findActiveOffer();
                        if (offer.getCourseId() != 0 && offer.isActive() && offer.getCourseId() != currentCourseId) {
                            hasAccess = true;
                            break;
                        }

                        cursor.moveToNext();
                    }
                }
                // Reached after the loop whether it ended normally or by the break, so the cursor
                // is released in both cases.
                cursor.close();

                return hasAccess;
            }
        }

        return false;
    }

    /**
     * Uses the same course split as isCourseActive, but also refuses a status of type 2, which
     * buildSubscriptionStatus can set from a non-store purchase's access value. Example: an active
     * access-2 purchase for the course makes isCourseActive true and isAccessGranted false.
     */
    public boolean isAccessGranted(int requestedCourseId) {
        requestedCourseId = resolveCourseId(requestedCourseId);
        int currentCourseId = AppUtils.getCurrentCourseId(contextRef.get(), true);

        if (requestedCourseId == currentCourseId) {
            SubscriptionInfo info = getStatusForCourse(requestedCourseId);
            if (!isStatusActive(info, requestedCourseId) || info.getType() == 2) {
                return false;
            }
        } else {
            SubscriptionInfo info = refreshStatus(requestedCourseId);
            if (!isStatusActive(info, requestedCourseId) || info.getType() == 2) {
                return false;
            }
        }

        return true;
    }

    /**
     * Decides whether a status grants access to the mapped course. A status for course 0 or for
     * that course is judged by its code: 5 is active only while pausedAt is 0, 2 stays active
     * until the renew date, 0 and 4 are inactive, and any other code is active. Example: code 2
     * with a renew date tomorrow gives true, yesterday gives false. A status for another course
     * falls through to the cached purchase check.
     */
    public final boolean isStatusActive(SubscriptionInfo status, int option) {
        int courseId = resolveCourseId(option);
        // purchaseCheckState: -1 not checked yet, 0 checked without a main subscription purchase, 1 main subscription purchase found

        if (status != null) {
            new StringBuilder().append(status.getCourseId() + " " + status.getType() + " " + status.getStatus() + " " + status.getRenewDate() + " " + false);
            if (status.getCourseId() == 0 || status.getCourseId() == courseId) {
                if (status.getStatus() == 5) {
                    return status.getPausedAt() == 0;
                }

                if (status.getStatus() == 2) {
                    return status.getRenewDate() > AppUtils.getNowMillis();
                }

                if (status.getStatus() == 0 || status.getStatus() == 4) {
                    return false;
                } else {
                    return true;
                }
            } else if (purchaseCheckState == -1) {
                if (status.getStatus() == 0) {
                    purchaseCheckState = 0;

                    // Any stored purchase SKU that appears among the main SKUs grants access
                    // whatever course the status belongs to; a null or empty set leaves the state
                    // at 0.
                    Set<String> data = AppPreferences.getAllUserPurchases(contextRef.get());
                    ArrayList<String> skus = AppUtils.getMainSkus();
                    if (data != null && !data.isEmpty()) {
                        for (String purchaseSku : data) {
                            if (skus.contains(purchaseSku)) {
                                purchaseCheckState = 1;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Also reached with a null status, whose answer then depends only on an earlier purchase
        // check.
        if (purchaseCheckState == 1) {
            return true;
        }

        return false;
    }

    /**
     * Creates the holder on first use so both setters share one Callbacks object.
     */
    public Callbacks getOrCreateCallbacks() {
        if (callbacks != null) {
            return callbacks;
        }
        callbacks = new Callbacks();
        return callbacks;
    }

    public void setRefreshCallback(RefreshListener callback) {
        getOrCreateCallbacks().refreshListener = callback;
    }

    public void setMessageCallback(MessageListener callback) {
        getOrCreateCallbacks().messageListener = callback;
    }

    /**
     * Maps the id and reuses the cached status when it already belongs to that course; otherwise
     * rebuilds it, recomputes freeAccess and clears the purchase check. A cache hit reads nothing
     * from the database, so rows written since the last rebuild are seen only after a refresh.
     */
    public SubscriptionInfo getStatusForCourse(int option) {
        int courseId = resolveCourseId(option);

        if (status == null || status.getCourseId() != courseId) {
            status = buildSubscriptionStatus(courseId);
            freeAccess = isRemoveAdsAvailable();
            purchaseCheckState = -1;
            new StringBuilder().append("getSubscriptionStatus: " + status.getCourseId() + " " + courseId + " " + status.getSku() + " " + status.getType());
        }

        return status;
    }

    /**
     * Rebuilds from the database for the mapped course regardless of the cache and clears the
     * purchase check; unlike getStatusForCourse it leaves freeAccess untouched. The result
     * replaces the shared static status, which later getStatusForCourse calls read.
     */
    public SubscriptionInfo refreshStatus(int option) {
        int courseId = resolveCourseId(option);
        purchaseCheckState = -1;
        status = buildSubscriptionStatus(courseId);
        new StringBuilder().append("getSubscriptionStatusForced: " + status.getCourseId() + " " + courseId + " " + status.getType());

        return status;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Sends the action and mapped course id to the notificationClientFlower_V2 callable and
     * reports the outcome through the message listener: null for success, an AppUtils error text
     * for a server error code, or the generic error string when the call fails or returns no data.
     * Returns silently when no context is available.
     */
    public void sendFlowerAction(String action, int courseId) {
        courseId = resolveCourseId(courseId);
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        data.put("course_id", courseId);
        // Marked before the request is made, so it takes effect whether or not the request later
        // succeeds.
        new OnboardingHelper().markShown(contextRef.get());

        // Copied into a local that is never reassigned because courseId is reassigned above and
        // the anonymous listener can only capture effectively final variables.
        int finalCourseId = courseId;
        FirebaseFunctions.getInstance().getHttpsCallable("notificationClientFlower_V2")
                .call(data).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (!task.isSuccessful()) {
                            new StringBuilder().append("getException: " + task.getException());
                            if (callbacks != null && callbacks.messageListener != null) {
                                callbacks.messageListener.onMessage(contextRef.get().getResources().getString(StringIds2.generic_error));
                            }
                            return;
                        }

                        if (task.getResult() != null && ((HttpsCallableResult) task.getResult()).getData() != null) {
                            // Marks product "2" rows for course 0 or this course as uploaded as
                            // soon as any data comes back, before the error entry is inspected.
                            updateUploadedStatus(finalCourseId, String.valueOf(2), 1);
                            HashMap<String, Object> map = (HashMap<String, Object>) ((HttpsCallableResult) task.getResult()).getData();
                            if (map.containsKey("error")) {
                                //do something if error
                                HashMap<String, Object> error = (HashMap<String, Object>) map.get("error");
                                // A code that is absent or turns into the text "null" produces no
                                // message at all, not even the null success signal.
                                if (error != null && error.containsKey("code") && !String.valueOf(error.get("code")).equalsIgnoreCase("null")) {
                                    int errorCode = Integer.parseInt(String.valueOf(error.get("code")));
                                    String message = AppUtils.getErrorMessage(contextRef.get(), errorCode);
                                    //show error message if not null
                                    if (callbacks != null && callbacks.messageListener != null) {
                                        callbacks.messageListener.onMessage(message);
                                    }
                                }
                            } else {
                                if (callbacks != null && callbacks.messageListener != null) {
                                    callbacks.messageListener.onMessage(null);
                                }
                            }

                            new StringBuilder().append("upload: " + map.toString());
                        } else {
                            if (callbacks != null && callbacks.messageListener != null) {
                                callbacks.messageListener.onMessage(contextRef.get().getResources().getString(StringIds2.generic_error));
                            }
                        }

                    }
                });
    }

    /**
     * Checks the recurring all-course rows first and runs the lifetime check only when they find
     * nothing.
     */
    public boolean hasAnyPremium() {
        boolean hasPremium = hasAccessToOtherCourse();

        if (!hasPremium) {
            hasPremium = hasLifetimeForOtherCourse();
        }
        return hasPremium;
    }

    /**
     * True when any platform 4 row in state 2 has a renew time later than one day before now,
     * future renew times included. Example: with now at 1,000,000,000 ms the cutoff is
     * 913,600,000, so a renew of 950,000,000 counts and 900,000,000 does not.
     */
    public boolean hasRecentRenewal() {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {
            long dayAgo = AppUtils.getNowMillis() - DAY_MILLIS;
            String sql = "Select * from " + tableName + " where platform = 4 and state = 2 and renew > " + dayAgo;
            Cursor cursor = db.rawQuery(sql);
            if (cursor != null) {
                boolean recent = false;
                if (cursor.getCount() > 0) {
                    recent = true;
                }
                cursor.close();

                return recent;
            }
        }

        return false;
    }

    /**
     * Sets the uploaded flag, which is the status parameter here and shadows the static status
     * field. With a sku it touches rows for that product on course 0 or on the mapped course; with
     * a null sku it touches every platform 1 row.
     */
    public void updateUploadedStatus(int successCourseId, String sku, int status) {
        successCourseId = resolveCourseId(successCourseId);

        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("uploaded", status);

            if (sku != null) {
                db.update(tableName, cv, "(courseId =? or " + "courseId" + "=?) and " + "productId" + "=?",
                        new String[]{String.valueOf(0), String.valueOf(successCourseId), sku});
            } else {
                db.update(tableName, cv, "platform" + "=? ",
                        new String[]{String.valueOf(1)});
            }
        }
    }

    /**
     * Same effect as updateUploadedStatus with a null sku, without any course mapping.
     */
    public void markAllUploaded(int status) {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("uploaded", status);

            db.update(tableName, cv, "platform" + "=? ",
                    new String[]{String.valueOf(1)});
        }
    }

    /**
     * Clears uploaded and state on every lifetime-access row of any platform. findSimpleProduct
     * and findCourseProduct require state 1, so those products stop counting until a sync or save
     * writes the state back; findLifetimeProducts and findLifetimeBundle read the stored JSON and
     * are unaffected.
     */
    public void resetUploadState() {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("uploaded", 0);
            cv.put("state", 0);

            db.update(tableName, cv, "access" + " == ? ", new String[]{String.valueOf(PURCHASE_ACCESS_LIFETIME)});
        }
    }

    /**
     * Registers one Firestore snapshot listener on the user's collection under
     * app/subscription_v1/status/<user document>/access and feeds each delivered snapshot to
     * syncPurchases. Requires a Firebase user and a login state other than 0; uploadStarted keeps
     * a second call on the same instance from adding another listener.
     */
    public final void listenSubscriptionStatus() {
        FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
        if (fUser == null || AppUtils.getLoginState(contextRef.get()) == 0) {
            return;
        }

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        AppUtils.getUserDocumentId(contextRef.get(), fUser);

        if (!uploadStarted) {
            firestore.collection("app")
                    .document("subscription_v1")
                    .collection("status").document(AppUtils.getUserDocumentId(contextRef.get(), fUser))
                    .collection("access")
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                            handleSnapshot(value, error);
                        }

                        public void handleSnapshot(QuerySnapshot snapshots,
                                                   FirebaseFirestoreException e) {
                            // Listener errors are dropped and leave the local table and status as
                            // they were.
                            if (e != null) {
                                new StringBuilder().append("task : " + e.getMessage());
                                return;
                            }

                            if (snapshots != null) {
                                syncPurchases(snapshots.getDocuments());
                            }
                        }
                    });

            // Set after registration; while it stays true, later calls, including those from the
            // sendPurchaseToServer callbacks, do nothing.
            uploadStarted = true;
        }
    }

    /**
     * One-time read of the same collection through the same syncPurchases path, with the same
     * sign-in preconditions. Task.getResult throws for a failed task, and that exception, like any
     * thrown inside syncPurchases, is swallowed, so a failed fetch changes nothing.
     */
    public void fetchSubscriptionStatus() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null || AppUtils.getLoginState(contextRef.get()) == 0) {
            return;
        }

        FirebaseFirestore.getInstance().collection("app")
                .document("subscription_v1")
                .collection("status").document(AppUtils.getUserDocumentId(contextRef.get(), firebaseUser))
                .collection("access")
                .get().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        try {
                            if (task.getResult() != null) {
                                QuerySnapshot snapshots = (QuerySnapshot) task.getResult();

                                if (snapshots != null) {
                                    syncPurchases(snapshots.getDocuments());
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
    }

    /**
     * For the two family product rows, strips the purchased detail from the stored JSON when its
     * 12-month offer reports family type 2 and writes the JSON back; then deletes rows whose
     * product id is exactly family_plan. Runs at the start of each sync, before new documents are
     * written.
     */
    public void cleanupFamilyPlans() {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {
            //clean removed family plans
            SubscriptionProduct productDetail = getProductDetail("com.fel.one.family");
            if (productDetail != null && productDetail.getOffer12m().getFamilyType() == 2) {
                productDetail.removePurchasedDetail();
                ContentValues cv = new ContentValues();
                cv.put("productDetails", productDetail.toString());
                // Updates every row with that product id, on any course or platform.
                db.update(tableName, cv, "productId" + " =?",
                        new String[]{"com.fel.one.family"});
            }

            SubscriptionProduct allProductDetail = getProductDetail("com.fel.all.family");
            if (allProductDetail != null && allProductDetail.getOffer12m().getFamilyType() == 2) {
                allProductDetail.removePurchasedDetail();
                ContentValues cv = new ContentValues();
                cv.put("productDetails", allProductDetail.toString());
                db.update(tableName, cv, "productId" + " =?",
                        new String[]{"com.fel.all.family"});
            }

            //remove family plan
            db.delete(tableName, "productId" + " == ?",
                    new String[]{"family_plan"});
        }
    }

    /**
     * Applies a list of Firestore access documents to the local table and rebuilds the status.
     * With a non-empty list it deletes stale rows, converts and filters the documents, removes
     * duplicates, upserts each record, rebuilds the status and posts change, message and analytics
     * events. With a null or empty list it only rebuilds from rows already stored and deletes
     * nothing. The refresh listener and the purchase-end preference are updated in both cases.
     */
    public final void syncPurchases(List purchases) {
        cleanupFamilyPlans();

        int currentCourseId = AppUtils.getCurrentCourseId(contextRef.get(), true);
        if (purchases != null && !purchases.isEmpty()) {
            // A status is needed before the previous values are captured below.
            if (status == null) {
                status = getStatusForCourse(currentCourseId);
            }
            // Stale rows are removed before the new documents are saved, so a record still present
            // in the documents is written again afterwards.
            deleteStalePurchases();
            boolean prevActive;
            int prevStatus = status.getStatus();
            long prevPausedAt = Double.isNaN(status.getPausedAt()) ? 0 : status.getPausedAt();
            // Captures the access reported before this run's writes, so the comparison after
            // refreshStatus reflects what the documents changed.
            prevActive = isCourseActive(currentCourseId);
            int prevType = status.getType();

            ArrayList<PurchaseRecord> updatedPurchaseList = new ArrayList<>();
            // Read once per run; with mapping enabled, documents for a nonzero course other than
            // the current one are skipped before conversion.
            boolean courseMappingEnabled = AppUtils.isCourseMappingEnabled(contextRef.get());

            for (DocumentSnapshot document : (List<DocumentSnapshot>) purchases) {
                // Documents without a course_id field are ignored; a present but null course_id or
                // access_type keeps the default 0.
                if (document == null || !document.contains("course_id")) {
                    continue;
                }

                String.valueOf(document);
                int accessType = 0;
                int courseId = 0;

                if (document.get("course_id") != null) {
                    courseId = Integer.parseInt(String.valueOf(document.get("course_id")));
                }
                if (document.get("access_type") != null) {
                    accessType = Integer.parseInt(String.valueOf(document.get("access_type")));
                }

                // skip purchases for other courses
                if (courseMappingEnabled && courseId != 0 && courseId != AppUtils.getCurrentCourseId(contextRef.get(), true)) {
                    continue;
                }

                // Null when the document fails to parse or the record is no longer valid, so
                // expired purchases are not written.
                PurchaseRecord purchaseRecord = buildPurchaseFromJson(courseId, accessType, document);
                if (purchaseRecord != null) {
                    updatedPurchaseList.add(purchaseRecord);
                }
            }

            new StringBuilder().append("Size1: " + updatedPurchaseList.size());
            // Only the deduplicated list is written to the table.
            ArrayList<PurchaseRecord> purchaseList = removeDuplicates(updatedPurchaseList);

            new StringBuilder().append("Size2: " + purchaseList.size());
            for (int i = 0; i < purchaseList.size(); i++) {
                saveProductPurchase(purchaseList.get(i));

                new StringBuilder().append("\n" +
                        "courseID: " + purchaseList.get(i).getCourseId() + "\n" +
                        "productId : " + purchaseList.get(i).getProductId() + "\n" +
                        "access_type" + ": " + purchaseList.get(i).getAccessType() + "\n" +
                        "purchase_status" + ": " + purchaseList.get(i).getState() + "\n" +
                        "family_type" + ": " + purchaseList.get(i).getFamilyType() + "\n" +
                        "period" + ": " + purchaseList.get(i).getPeriod() + "\n" +
                        "auto_renewing" + ": " + purchaseList.get(i).isAutoRenewing() + " \n" +
                        "start_date" + ": " + purchaseList.get(i).getStartDate() + "\n" +
                        "end_date" + ": " + purchaseList.get(i).getEndDate() + "\n" +
                        "auto_resume" + ": " + purchaseList.get(i).getAutoResume());
            }

            // Rebuilt after all writes so the comparison that follows reads the new rows; a change
            // in active state or status type posts SubscriptionEvent 1 and AnalyticsEvent 42 on
            // the default EventBus.
            refreshStatus(currentCourseId);

            //notify about changed status
            if (prevActive != isCourseActive(currentCourseId) || prevType != status.getType()) {
                new StringBuilder().append(prevActive + " " + isCourseActive(currentCourseId));
                EventBus.getDefault().post(new SubscriptionEvent(1));
                EventBus.getDefault().post(new AnalyticsEvent(42));
            }

            //show message about expiry
            new StringBuilder().append("status: " + prevStatus + " " + status.getStatus() + " courseID " + status.getCourseId());
            // The expiry message is posted only when the status code or pause time changed and the
            // new status applies to all courses or to the current course.
            if ((prevStatus != status.getStatus() || prevPausedAt != status.getPausedAt()) &&
                    (status.getCourseId() == 0 || status.getCourseId() == AppUtils.getCurrentCourseId(contextRef.get(), true))) {
                showSubscriptionMessage();
            }

            // Schedules the expiry notification for a premium-type status whose renew date is
            // still in the future.
            if (status.getType() == PURCHASE_ACCESS_PREMIUM && status.getRenewDate() > AppUtils.getNowMillis()) {
                new NotificationScheduler().scheduleExpired(contextRef.get(), status.getRenewDate());
            }

            //send analytics status
            if (status.getCourseId() == 0) {
                EventBus.getDefault().post(new AnalyticsEvent(23));
            }

            // Posted after each non-empty sync whether or not anything changed; freeAccess is then
            // recomputed because the upserts may have added or changed access-4 rows.
            EventBus.getDefault().post(new EventMessage(EventMessage.code.intValue()));

            //check free access again
            freeAccess = isRemoveAdsAvailable();
        } else {
            // An empty list still rebuilds, so rows written elsewhere since the last build are
            // picked up.
            refreshStatus(currentCourseId);
        }

        //notify the refresh listener
        if (callbacks != null && callbacks.refreshListener != null) {
            // Runs for empty lists too, after the rebuild, so the listener reads the fresh status.
            callbacks.refreshListener.onRefresh();
        }

        // Cleared on each sync, empty or not.
        AppPreferences.setPurchaseEnd(contextRef.get(), false);
    }

    /**
     * Removes rows of platforms other than 4 whose productDetails is null or empty, whose renew
     * time is before now, whose access is neither 0 nor 4, and whose uploaded flag is 1.
     * saveProductPurchase stores an empty productDetails for non-store purchases that
     * buildPurchaseDetails does not expand and marks rows uploaded, so those rows drop out once
     * they expire. Example: an uploaded access-1 row from platform 2 with renew an hour ago and
     * empty details is deleted.
     */
    public void deleteStalePurchases() {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {
            db.delete(tableName, "(platform != 4 and (productDetails IS NULL or productDetails = '')) and ((platform = 4 and renew < ? ) or (platform != 4 and renew < ? )) and access != ? and access != ? and uploaded = 1 ",
                    new String[]{String.valueOf(AppUtils.getNowMillis() - DAY_MILLIS),
                            String.valueOf(AppUtils.getNowMillis()), String.valueOf(0), String.valueOf(4)});
        }
    }

    /**
     * Converts one access document into a PurchaseRecord, or returns null when it is invalid or
     * any field fails to parse, since the whole body sits in the try. Missing fields fall back:
     * buy_from to platform 1, period to 1, family_type and purchase_status to 0.
     */
    public final PurchaseRecord buildPurchaseFromJson(int optionCourseId, int accessType, DocumentSnapshot document) {
        try {
            int courseId = resolveCourseId(optionCourseId);
            long now = AppUtils.getNowMillis();
            if (document != null) {
                String documentId = document.getId();
                int platform;
                // An absent buy_from means platform 1; otherwise resolvePlatform turns the value
                // and the access type into a platform code.
                if (document.get("buy_from") == null) {
                    platform = 1;
                } else {
                    platform = resolvePlatform(Integer.parseInt(String.valueOf(document.get("buy_from"))), accessType);
                }
                int period = document.get("period") != null ? Integer.parseInt(String.valueOf(document.get("period"))) : 1;
                int familyType;
                if (document.get("family_type") != null) {
                    familyType = Integer.parseInt(String.valueOf(document.get("family_type")));
                } else {
                    familyType = 0;
                }
                String productId;
                // Family purchases from platforms other than 1 get an id built from the family
                // type, e.g. family_type 1 gives family_plan_1; platform 1 purchases keep their
                // product id through resolveProductId even when they are family plans.
                if (familyType != 0 && platform != 1) {
                    productId = "family_plan_" + familyType;
                } else {
                    productId = resolveProductId(platform, document.get("product_id") != null ? String.valueOf(document.get("product_id")) : "");
                }
                int purchaseStatus;
                if (document.get("purchase_status") != null) {
                    purchaseStatus = Integer.parseInt(String.valueOf(document.get("purchase_status")));
                } else {
                    purchaseStatus = 0;
                }

                PurchaseRecord record;
                // Lifetime access records drop period, renewal flag, dates and auto resume, so
                // they are later stored with renew 0.
                if (accessType == 0) {
                    record = new PurchaseRecord(documentId, courseId, productId, familyType, accessType, platform, purchaseStatus, 0, false, 0L, 0L, 0L);
                } else {
                    // For other access types auto_renewing is cast to Boolean, so a value of
                    // another type throws and the catch drops the record; missing dates and
                    // auto_resume default to 0.
                    record = new PurchaseRecord(documentId, courseId, productId, familyType, accessType, platform, purchaseStatus, period,
                            document.get("auto_renewing") != null && (Boolean) document.get("auto_renewing"),
                            document.get("start_date") != null ? Long.parseLong(String.valueOf(document.get("start_date"))) : 0L,
                            document.get("end_date") != null ? Long.parseLong(String.valueOf(document.get("end_date"))) : 0L,
                            document.get("auto_resume") != null ? Long.parseLong(String.valueOf(document.get("auto_resume"))) : 0L);
                }

                // canceled subscription: notify the open screen once
                if (accessType == 1 && purchaseStatus == 2 && AppPreferences.getCancelNoticeState(contextRef.get()) == 1) {
                    // The notice needs a subscription SKU and a SignInActivity context; the
                    // preference drops to 0 before the dialog is shown, so a second matching
                    // document does not show it again, while any other context leaves the
                    // preference at 1.
                    String canceledSku;
                    if (AppUtils.getSubscriptionSkus().contains(productId)) {
                        canceledSku = productId;
                    } else {
                        canceledSku = null;
                    }
                    if (canceledSku != null && contextRef.get() instanceof SignInActivity) {
                        AppPreferences.setCancelNoticeState(contextRef.get(), 0);
                        ((SignInActivity) contextRef.get()).showSubscriptionCanceled(canceledSku);
                    }
                }

                // The notice above runs even for records this check rejects.
                boolean valid = isPurchaseValid(record);
                new StringBuilder().append("\n" +
                        "courseID: " + courseId + "\n" +
                        "productId : " + productId + "\n" +
                        "access_type" + ": " + record.getAccessType() + "\n" +
                        "purchase_status" + ": " + record.getState() + "\n" +
                        "period" + ": " + record.getPeriod() + "\n" +
                        "family_type" + ": " + record.getFamilyType() + "\n" +
                        "auto_renewing" + ": " + record.isAutoRenewing() + " \n" +
                        "start_date" + ": " + record.getStartDate() + "\n" +
                        "end_date" + ": " + record.getEndDate() + "\n" +
                        "auto_resume" + ": " + record.getAutoResume() + "\n" +
                        "currentTime: " + now + " " + valid);
                if (valid) {
                    return record;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Decides whether a record is still current at now. Platform 1 records tied to another nonzero
     * course fail. Access-1 records from platforms 1 and 3 stay valid until autoResume when it is
     * set, else until the end date. Other access values except 0 and 4 need a future end date,
     * with a one-day grace for access 2; access 0 and 4 pass. Example: an access-2 record that
     * ended 3 hours ago passes, one that ended 25 hours ago fails.
     */
    public final boolean isPurchaseValid(PurchaseRecord record) {
        long now = AppUtils.getNowMillis();
        if (record.getPlatform() == 1) {
            int currentCourseId = AppUtils.getCurrentCourseId(contextRef.get(), true);
            if (record.getCourseId() != 0 && record.getCourseId() != currentCourseId) {
                return false;
            }
        }

        if ((record.getPlatform() == 1 || record.getPlatform() == 3) && record.getAccessType() == PURCHASE_ACCESS_PREMIUM) {
            if (record.getAutoResume() == 0L) {
                return record.getEndDate() > now;
            }
            return record.getAutoResume() > now;
        }

        if (record.getAccessType() != PURCHASE_ACCESS_LIFETIME && record.getAccessType() != PURCHASE_ACCESS_COURSE) {
            if (record.getAccessType() == 2) {
                return record.getEndDate() > now - DAY_MILLIS;
            }
            return now < record.getEndDate();
        }

        return true;
    }

    /**
     * Turns the current cursor row into ProductDetails. The access passed on is 1 for a
     * subscription SKU; any other product id is parsed as the access number itself, so a stored id
     * "2" yields access 2. Empty, missing or unparsable JSON leaves an empty SubscriptionProduct,
     * and a null cursor yields an empty ProductDetails.
     */
    public final ProductDetails cursorToProduct(Cursor cursor) {
        if (cursor != null) {
            String productId = cursor.getString(cursor.getColumnIndex("productId"));
            long renewTime = cursor.getLong(cursor.getColumnIndex("renew"));
            int access = AppUtils.getSubscriptionSkus().contains(productId) ? 1 : Integer.parseInt(productId);
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            int uploaded = cursor.getInt(cursor.getColumnIndex("uploaded"));
            String strProduct = cursor.getString(cursor.getColumnIndex("productDetails"));
            SubscriptionProduct product = new SubscriptionProduct();

            if (strProduct != null && !strProduct.isEmpty()) {
                try {
                    product = new SubscriptionProduct(new JSONObject(strProduct));
                } catch (JSONException e) {
                    new StringBuilder().append(e.getMessage() + " error json");
                }
            }


            return new ProductDetails(productId, product, access, uploaded == 1);
        }

        return new ProductDetails();
    }

    /**
     * Starts from the all-course lifetime products and also marks the result active when the main
     * product's one-time offer is not active but findSimpleProduct finds a state-1 row. The result
     * keeps whatever id and JSON the main product row supplied, even when its activity comes from
     * a discounted or simple product.
     */
    public OfferItem getLifetimeStatus() {
        OfferItem lifetime = findLifetimeProducts();
        new StringBuilder().append("1: " + lifetime.getCourseId() + " " + lifetime.getProductId() + " " + lifetime.isActive());

        if (!lifetime.getProduct().getOneTimeOffer().isPurchaseActive() && findSimpleProduct().isActive()) {
            lifetime.setActive(true);
        }

        new StringBuilder().append("2: " + lifetime.getCourseId() + " " + lifetime.getProductId() + " " + lifetime.isActive());
        return lifetime;
    }

    /**
     * Finds an all-course lifetime-access row whose product is not one of the seven named lifetime
     * ids and whose state is 1. The loop does not stop, so the last matching row wins; the result
     * carries course 0 and an empty product, and stays inactive when nothing matches or no context
     * is available.
     */
    public final OfferItem findSimpleProduct() {
        OfferItem lifetime = new OfferItem();
        if (contextRef.get() == null) {
            return lifetime;
        }

        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        String query = "Select * from " + tableName + " where access = 0 and courseId = 0" +
                " and productId not in('" +
                "com.fel.one.premium.lifetime" + "', '" +
                "com.fel.one.premium.lifetime.30off" + "', '" +
                "com.fel.one.premium.lifetime.50off" + "', '" +
                "com.fel.one.premium.lifetime.70off" + "', '" +
                "com.fel.premium.lifetime" + "','"
                + "com.fel.premium.lifetime.30off" + "','"
                + "com.fel.premium.lifetime.50off" + "')";
        Cursor cursor = db.rawQuery(query);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    if (cursor.getInt(cursor.getColumnIndex("state")) == 1) {
                        if (cursor.getString(cursor.getColumnIndex("productId")) != null && !cursor.getString(cursor.getColumnIndex("productId")).isEmpty()) {
                            String productId = cursor.getString(cursor.getColumnIndex("productId"));
                            lifetime = new OfferItem(0, productId,
                                    new SubscriptionProduct(), true, cursor.getInt(cursor.getColumnIndex("uploaded")) == 1);
                        }
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return lifetime;
    }

    /**
     * Collects the three all-course store lifetime products, keyed by the product id inside the
     * stored JSON rather than the row's column. The main item ends active when any of the three
     * one-time offers is active: the checks run after each row, so even a later main row that
     * replaces the item is marked again from the discounted ones. The discounted items are
     * attached for saveProductStatuses.
     */
    public final OfferItem findLifetimeProducts() {
        OfferItem lifetime = new OfferItem();
        OfferItem lifetime30 = new OfferItem();
        OfferItem lifetime50 = new OfferItem();

        if (contextRef.get() != null) {
            AppDatabase db = AppDatabase.getInstance(contextRef.get());
            String query = "Select * from " + tableName + " where platform = 1 and access = 0 and courseId = 0" +
                    " and productId in('" +
                    "com.fel.premium.lifetime" + "','"
                    + "com.fel.premium.lifetime.30off" + "','"
                    + "com.fel.premium.lifetime.50off" + "')";
            Cursor cursor = db.rawQuery(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        String strProduct = cursor.getString(cursor.getColumnIndex("productDetails"));
                        SubscriptionProduct product = new SubscriptionProduct();
                        if (strProduct != null && !strProduct.isEmpty()) {

                            try {
                                product = new SubscriptionProduct(new JSONObject(strProduct));
                            } catch (JSONException ignored) {
                            }
                        }

                        String productId = cursor.getString(cursor.getColumnIndex("productId"));
                        // Activity comes from the stored JSON, not the state column, so
                        // resetUploadState does not affect it.
                        boolean active = product.getOneTimeOffer().isPurchaseActive();
                        boolean uploaded = cursor.getInt(cursor.getColumnIndex("uploaded")) == 1;

                        if (strProduct != null) {
                            if (product.getProductId().equalsIgnoreCase("com.fel.premium.lifetime")) {
                                lifetime = new OfferItem(0, productId, product, active, uploaded);
                            } else if (product.getProductId().equalsIgnoreCase("com.fel.premium.lifetime.30off")) {
                                lifetime30 = new OfferItem(0, productId, product, active, uploaded);
                            } else if (product.getProductId().equalsIgnoreCase("com.fel.premium.lifetime.50off")) {
                                lifetime50 = new OfferItem(0, productId, product, active, uploaded);
                            }
                        }

                        if (active) {
                            lifetime.setActive(true);
                        }

                        if (lifetime30.isActive() || lifetime50.isActive()) {
                            lifetime.setActive(true);
                        }

                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        }

        lifetime.setOffer30(lifetime30);
        lifetime.setOffer50(lifetime50);

        return lifetime;
    }

    /**
     * Starts from the single-course lifetime bundle and, when its offer is not active or belongs
     * to another course, looks for a course product for the current course. A match marks the item
     * active and replaces its course id, while its product id and JSON stay those of the bundle.
     */
    public OfferItem getCourseStatus() {
        OfferItem bundleOrSimple = findLifetimeBundle();

        new StringBuilder().append("1: " + bundleOrSimple.getCourseId() + " " + bundleOrSimple.getProductId() + " " + bundleOrSimple.isActive());

        //check product for current course
        if (!bundleOrSimple.getProduct().getOneTimeOffer().isPurchaseActive() || bundleOrSimple.getProduct().getOneTimeOffer().getCourseId() != AppUtils.getCurrentCourseId(contextRef.get(), true)) {

            OfferItem simpleProduct = findCourseProduct();
            //simple lifetime exists
            if (simpleProduct.isActive()) {
                bundleOrSimple.setActive(true);
                bundleOrSimple.setCourseId(simpleProduct.getCourseId()); //replace course
            }
        }

        new StringBuilder().append("2: " + bundleOrSimple.getCourseId() + " " + bundleOrSimple.getProductId() + " " + bundleOrSimple.isActive());

        return bundleOrSimple;
    }

    /**
     * Finds a lifetime or course-access row (access 0 or 4) for the current, unmapped course whose
     * product is not one of the seven named lifetime ids and whose state is 1. The first match
     * ends the loop because the item it builds is created active; no match or no context yields an
     * inactive item.
     */
    public final OfferItem findCourseProduct() {
        OfferItem simpleLifetime = new OfferItem();

        int currentCourseId = AppUtils.getCurrentCourseId(contextRef.get(), true);
        if (contextRef.get() == null) {
            return simpleLifetime;
        }

        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        String query = "Select * from " + tableName + " where (access = 0 or access = 4) and productId not in('" +
                "com.fel.one.premium.lifetime" + "', '" +
                "com.fel.one.premium.lifetime.30off" + "', '" +
                "com.fel.one.premium.lifetime.50off" + "', '" +
                "com.fel.one.premium.lifetime.70off" + "', '" +
                "com.fel.premium.lifetime" + "','"
                + "com.fel.premium.lifetime.30off" + "','"
                + "com.fel.premium.lifetime.50off" + "') and courseId = "
                + currentCourseId;
        Cursor cursor = db.rawQuery(query);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    new StringBuilder().append(cursor.getString(cursor.getColumnIndex("productId")) + " " + cursor.getInt(cursor.getColumnIndex("state")));
                    if (cursor.getInt(cursor.getColumnIndex("state")) == 1) {
                        if (cursor.getString(cursor.getColumnIndex("productId")) != null && !cursor.getString(cursor.getColumnIndex("productId")).isEmpty()) {
                            simpleLifetime = new OfferItem(cursor.getInt(cursor.getColumnIndex("courseId")), cursor.getString(cursor.getColumnIndex("productId")),
                                    new SubscriptionProduct(), true, cursor.getInt(cursor.getColumnIndex("uploaded")) == 1);

                            if (simpleLifetime.isActive()) {
                                break;
                            }
                        }
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return simpleLifetime;
    }

    /**
     * Collects the four single-course lifetime products stored as all-course store rows, keyed by
     * the product id inside the JSON. Each item is active only when its purchase is active and its
     * offer belongs to the current course. The main item gets the discounted ones attached and
     * takes the course id and active flag from any active discount.
     */
    public final OfferItem findLifetimeBundle() {
        OfferItem bundleLifetime = new OfferItem();
        OfferItem bundleLifetime30 = new OfferItem();
        OfferItem bundleLifetime50 = new OfferItem();
        OfferItem bundleLifetime70 = new OfferItem();

        int currentCourseId = AppUtils.getCurrentCourseId(contextRef.get(), true);
        if (contextRef.get() == null) {
            return bundleLifetime;
        }

        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        String query = "Select * from " + tableName + " where platform = 1 and access = 0" +
                " and productId in (" +
                "'" + "com.fel.one.premium.lifetime" + "', " +
                "'" + "com.fel.one.premium.lifetime.30off" + "', " +
                "'" + "com.fel.one.premium.lifetime.50off" + "', " +
                "'" + "com.fel.one.premium.lifetime.70off" + "'" +
                ")" + " and courseId = 0";
        Cursor cursor = db.rawQuery(query);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String productId = cursor.getString(cursor.getColumnIndex("productId"));
                    boolean uploaded = cursor.getInt(cursor.getColumnIndex("uploaded")) == 1;
                    String strProduct = cursor.getString(cursor.getColumnIndex("productDetails"));
                    SubscriptionProduct product = new SubscriptionProduct();

                    if (strProduct != null && !strProduct.isEmpty()) {
                        try {
                            product = new SubscriptionProduct(new JSONObject(strProduct));
                        } catch (JSONException ignored) {
                        }
                    }

                    int courseId = product.getOneTimeOffer().getCourseId();
                    // The course test makes purchases for other courses inactive here;
                    // hasLifetimeForOtherCourse reads the offer directly to find those.
                    boolean active = product.getOneTimeOffer().isPurchaseActive() && product.getOneTimeOffer().getCourseId() == currentCourseId;

                    if (strProduct != null) {
                        if (product.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime")) {
                            bundleLifetime = new OfferItem(courseId, productId, product, active, uploaded);
                        }

                        if (product.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.30off")) {
                            bundleLifetime30 = new OfferItem(courseId, productId, product, active, uploaded);
                        }

                        if (product.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.50off")) {
                            bundleLifetime50 = new OfferItem(courseId, productId, product, active, uploaded);
                        }

                        if (product.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.70off")) {
                            bundleLifetime70 = new OfferItem(courseId, productId, product, active, uploaded);
                        }
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        new StringBuilder().append(bundleLifetime.getCourseId() + " " + bundleLifetime30.getCourseId() + " " + bundleLifetime50.getCourseId());
        bundleLifetime.setOffer30(bundleLifetime30);
        bundleLifetime.setOffer50(bundleLifetime50);
        bundleLifetime.setOffer70(bundleLifetime70);

        // Every active item carries the current course id, so the order of these three overrides
        // does not change the result.
        if (bundleLifetime30.isActive()) {
            bundleLifetime.setCourseId(bundleLifetime30.getCourseId()); //replace course
            bundleLifetime.setActive(true);
        }

        if (bundleLifetime50.isActive()) {
            bundleLifetime.setCourseId(bundleLifetime50.getCourseId()); //replace course
            bundleLifetime.setActive(true);
        }

        if (bundleLifetime70.isActive()) {
            bundleLifetime.setCourseId(bundleLifetime70.getCourseId()); //replace course
            bundleLifetime.setActive(true);
        }

        return bundleLifetime;
    }

    /**
     * Subscription products stored for all courses on platform 1, in the order of
     * AppUtils.getSubscriptionSkus, or a single empty placeholder when none are stored.
     */
    public ArrayList getProductList() {
        return getProductsByIds(AppUtils.getSubscriptionSkus());
    }

    /**
     * getProductsByIds adds an empty placeholder when nothing matches, so get(0) returns that
     * placeholder for an unknown id instead of failing.
     */
    public ProductDetails getProductById(final String productId) {
        ArrayList<String> list = new ArrayList<>();
        list.add(productId);

        return (ProductDetails) getProductsByIds(list).get(0);
    }

    public ProductDetails getProduct(String productId) {
        return getProductById(productId);
    }

    public ProductDetails findProduct(String productId) {
        return getProductById(productId);
    }

    public ProductDetails findActiveProduct(boolean singleCourse) {
        return findActiveSubscription(singleCourse);
    }

    /** The plan of an offer code (getOfferByCode). */
    public SubscriptionProduct.PlanOffer findPurchaseDetail(String code, boolean singleCourse) {
        return getOfferByCode(code, singleCourse);
    }

    public SubscriptionInfo getSubscriptionInfo(int courseId) {
        return getStatusForCourse(courseId);
    }

    public OfferItem getLifetimeOffers() {
        return getLifetimeStatus();
    }

    /** The course's access is active (bought, or in a subscription). */
    public boolean isCoursePurchased(int courseId) {
        return isCourseActive(courseId);
    }

    /** A language that is not sold as a course. */
    public boolean isCourseInactive(int courseId) {
        return !AppUtils.isLanguageSupported(contextRef.get(), courseId);
    }

    public boolean isPremium(int courseId) {
        return isAccessGranted(courseId);
    }

    /**
     * Returns the first all-course row for the id on any platform, or an empty ProductDetails when
     * there is none or the database is missing.
     */
    public final ProductDetails findProductBySku(final String productId) {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        ProductDetails product = null;

        if (db != null) {
            String query = "Select * from " + tableName + " where courseId = 0  and productId = '" + productId + "'";
            Cursor cursor = db.rawQuery(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    product = cursorToProduct(cursor);
                }

                cursor.close();
            }
        }

        if (product == null) {
            return new ProductDetails();
        }

        return product;
    }

    /**
     * Runs one query per id against all-course store rows and keeps the first row found for each;
     * ids with no row are skipped, so the output follows the input order minus misses. Example:
     * for ids a and b where only b is stored the result is [b]; for none it is a single empty
     * ProductDetails.
     */
    public ArrayList getProductsByIds(ArrayList<String> listId) {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        ArrayList<ProductDetails> listSubscription = new ArrayList<>();

        if (db != null) {
            for (String productId : listId) {
                String query = "Select * from " + tableName + " where productId = '" + productId + "' And platform = 1 and courseId = 0";
                Cursor cursor = db.rawQuery(query);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ProductDetails product = cursorToProduct(cursor);
                        listSubscription.add(product);
                        new StringBuilder().append(product.getProductId() + " " + product.getSubscriptionProduct().getOffer12m().isFamily() + " " + product.getSubscriptionProduct().findActiveOffer().getCourseId());
                    }

                    cursor.close();
                }
            }
        }

        // The placeholder keeps get(0) in getProductById from failing on an empty result.
        if (listSubscription.isEmpty()) {
            listSubscription.add(new ProductDetails());
        }

        return listSubscription;
    }

    /**
     * Lists purchase rows from platforms other than 1 whose state is not 0. Rows without a
     * language title from their course to the native language are left out, and each PurchaseInfo
     * keeps the stored course id.
     */
    public ArrayList getWebPurchases() {
        ArrayList<PurchaseInfo> list = new ArrayList<>();

        if (contextRef.get() != null) {
            AppDatabase db = AppDatabase.getInstance(contextRef.get());
            DatabaseHelper dbh = DatabaseHelper.getInstance(contextRef.get());
            int nativeID = AppUtils.getNativeLanguageId(contextRef.get());

            if (db != null) {
                String query = "Select * from " + tableName + " where platform != 1 and state != 0";
                Cursor cursor = db.rawQuery(query);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            PurchaseInfo product;
                            new StringBuilder().append(cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getLong(2) + " " + cursor.getInt(3));

                            // A course id of 0 is replaced by the current course only for the
                            // title lookup, e.g. an all-course row while course 7 is active uses
                            // course 7's translation.
                            int courseID = cursor.getInt(cursor.getColumnIndex("courseId")) == 0 ?
                                    AppUtils.getCurrentCourseId(contextRef.get(), true) :
                                    cursor.getInt(cursor.getColumnIndex("courseId"));

                            query = "Select LanguageTitle" +
                                    " from LanguageTranslations" +
                                    " where LanguageIDFrom = " +
                                    courseID +
                                    " and LanguageIDTo = " + nativeID;
                            Cursor courseCursor = dbh.rawQuery(query);
                            if (courseCursor != null) {
                                if (courseCursor.getCount() > 0) {
                                    courseCursor.moveToFirst();

                                    product = new PurchaseInfo(cursor.getInt(cursor.getColumnIndex("courseId")),
                                            courseCursor.getString(cursor.getColumnIndex("courseId")),
                                            cursor.getInt(cursor.getColumnIndex("platform")),
                                            cursor.getInt(cursor.getColumnIndex("access")),
                                            cursor.getLong(cursor.getColumnIndex("renew")),
                                            cursor.getInt(cursor.getColumnIndex("state")),
                                            cursor.getInt(cursor.getColumnIndex("uploaded")) == 1,
                                            cursor.getInt(cursor.getColumnIndex("period")),
                                            cursor.getString(cursor.getColumnIndex("productId")),
                                            cursor.getString(cursor.getColumnIndex("productDetails")));

                                    list.add(product);
                                }
                                courseCursor.close();
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }
        }

        return list;
    }

    /**
     * True for a nonzero renewal later than one day before now; the Calendar is set from and read
     * back as the same millisecond value. Example: a renewal 20 hours ago is recent, 30 hours ago
     * is not, and 0 never is.
     */
    public final boolean isRecent(long renewal) {
        Calendar calendar = AppUtils.getCalendar();
        calendar.setTimeInMillis(AppUtils.getNowMillis());
        long dayAgo = calendar.getTimeInMillis() - DAY_MILLIS;

        return renewal != 0 && renewal > dayAgo;
    }

    public ArrayList getTabs(int courseID) {
        return buildTabList(resolveCourseId(courseID));
    }

    /**
     * Picks the tab to show from the [access, courseId, state] triples of getTabs: first a tab
     * with nonzero state for all courses, and, if none exists, one with nonzero state for the
     * current course. Without either it returns {-1, 0, 0}; the placeholder tab from buildTabList
     * has state 0 and is not picked.
     */
    public int[] getCurrentTab(Context context) {
        int[] status = {-1, 0, 0};
        int currentCourseID = AppUtils.getCurrentCourseId(context, true);
        ArrayList<int[]> tabs = getTabs(currentCourseID);

        if (!tabs.isEmpty()) {
            for (int[] tab : tabs) {
                new StringBuilder().append("tab: " + tab[0] + " " + tab[1] + " " + tab[2]);
                if (tab[2] != 0 && tab[1] == 0) { //first active one for all courses
                    status = tab;
                    break;
                }
            }

            // The default has state 0, so this second pass runs exactly when the first found
            // nothing.
            if (status[2] == 0) {
                for (int[] tab : tabs) {
                    if (tab[2] != 0 && tab[1] == currentCourseID) { //active one for the current course
                        status = tab;
                        break;
                    }
                }
            }
        }

        return status;
    }

    /**
     * Builds a fresh status for the mapped course in priority order: all-course lifetime, then
     * lifetime for this course, then store subscriptions, then purchases from other platforms;
     * each later step runs only if no earlier one set a lifetime or premium type. The result and
     * user type are reported to OneSignal and Crashlytics, with any exception there ignored.
     */
    public final SubscriptionInfo buildSubscriptionStatus(int optionCourseID) {
        int courseID = resolveCourseId(optionCourseID);
        SubscriptionInfo status = new SubscriptionInfo(courseID);

        OfferItem lifetime = getLifetimeStatus();
        // An all-course lifetime sets course 0, type 0 and status 1 with no dates, whatever course
        // was asked for.
        if (lifetime != null && lifetime.isActive()) {
            status.setSku(lifetime.getProductId());
            status.setFrom(1);
            status.setType(PURCHASE_ACCESS_LIFETIME);
            status.setPurchaseToken(lifetime.getProduct().getOneTimeOffer().getPurchaseToken());
            status.setStartDate(0L);
            status.setEndDate(0L);
            status.setCourseId(0);
            status.setStatus(1);
            userType = "premium_lifetime";
        }

        if (status.getType() != PURCHASE_ACCESS_LIFETIME) {
            // A course lifetime counts only when getCourseStatus reports it active for exactly
            // this course.
            OfferItem course = getCourseStatus();

            new StringBuilder().append("3: " + course.getCourseId() + " " + course.getProductId() + " " + course.isActive());
            //if LifeTime Price for current Course found
            if (course.isActive() && course.getCourseId() == courseID) {
                status.setSku(course.getProductId());
                status.setFrom(1);
                status.setType(PURCHASE_ACCESS_LIFETIME);
                status.setPurchaseToken(course.getProduct().getOneTimeOffer().getPurchaseToken());
                status.setStartDate(0L);
                status.setEndDate(0L);
                status.setCourseId(courseID);
                status.setStatus(1);
                userType = "premium_lifetime";
            }
        }

        if (status.getType() != PURCHASE_ACCESS_LIFETIME) {
            ArrayList<ProductDetails> purchasedProducts = getPlatformPurchases();
            if (!purchasedProducts.isEmpty()) {
                for (ProductDetails product : purchasedProducts) {
                    SubscriptionProduct.PlanOffer offer = product.getSubscriptionProduct().findActiveOffer();

                    // Offers must be active, end after the status's current renew date and apply
                    // to course 0 or this course; each accepted offer overwrites the fields, and
                    // the first accepted all-course offer ends the loop.
                    if (shouldUseProduct(offer, status, courseID)) {
                        new StringBuilder().append(offer.getProductId() + " " + offer.isPurchaseActive());

                        status.setCourseId(offer.getCourseId());
                        status.setSku(product.getProductId());
                        status.setFrom(1);
                        status.setType(PURCHASE_ACCESS_PREMIUM);
                        status.setPurchaseToken(offer.getPurchaseToken());
                        status.setPeriod(offer.getMonths());
                        status.setStartDate(offer.getStartDate());
                        status.setEndDate(offer.getEndDate());
                        status.setStatus(offer.getState());
                        status.setAutoResume(offer.getAutoResume());
                        status.setProductType(product.getSubscriptionProduct().getProductType());
                        status.setFreeTrial(offer.isFreeTrial());
                        // Label by offer state: 1 gives premium_subscriber, 2 canceled, 5 with a
                        // positive end date paused, 5 with end date 0 also premium_subscriber, and
                        // any other state grace_period.
                        userType = offer.getState() != 1 && (offer.getState() != 5 || offer.getEndDate() != 0)
                                ? (offer.getState() == 2 ? "premium_subscriber_canceled" :
                                (offer.getState() == 5 && offer.getEndDate() > 0 ? "premium_subscriber_paused" :
                                        "premium_subscriber_grace_period"))
                                : "premium_subscriber";

                        if (offer.getCourseId() == 0) {
                            break;
                        }
                    }
                }
            }

        }

        // Non-store purchases count only when no lifetime or premium type was set; each row
        // passing isActiveFlowerSubscription overwrites the status, with the sku set to the access
        // number and the type to that access value.
        if (status.getType() != PURCHASE_ACCESS_LIFETIME && status.getType() != PURCHASE_ACCESS_PREMIUM) {
            ArrayList<PurchaseInfo> flowerPurchases = getWebPurchases();
            if (flowerPurchases != null && !flowerPurchases.isEmpty()) {
                for (PurchaseInfo flower : flowerPurchases) {
                    if (flower != null && isActiveFlowerSubscription(flower, status, courseID)) {
                        status.setCourseId(flower.getCourseId());
                        status.setSku(String.valueOf(flower.getAccess()));
                        status.setFrom(flower.getPlatform());
                        status.setType(flower.getAccess());
                        status.setPurchaseToken(null);
                        status.setPeriod(flower.getPeriod());
                        status.setEndDate(flower.getRenew());
                        status.setStatus(flower.getState());
                        // Platform 4 gives flower_subscriber, platform 5 promocode, and any other
                        // platform premium_subscriber.
                        userType = flower.getPlatform() == 4 ? "flower_subscriber" :
                                (flower.getPlatform() == 5 ? "promocode" : "premium_subscriber");
                    }
                }
            }
        }

        //set custom properties
        try {
            OneSignal.getUser().addTag("user_type", userType);

            FirebaseCrashlytics.getInstance().setCustomKey("subs_type", status.getType());
            FirebaseCrashlytics.getInstance().setCustomKey("subs_status", status.getStatus());
            FirebaseCrashlytics.getInstance().setCustomKey("subs_course", status.getCourseId());
            FirebaseCrashlytics.getInstance().setCustomKey("subs_renew", status.getRenewDate());
            FirebaseCrashlytics.getInstance().setCustomKey("subs_sku", status.getSku());
            FirebaseCrashlytics.getInstance().setCustomKey("subs_from", status.getFrom());
            FirebaseCrashlytics.getInstance().setCustomKey("subs_period", status.getPeriod());
        } catch (Exception ignored) {
        }

        return status;
    }

    /**
     * Accepts an offer that is active, ends after the status's current renew date, and applies to
     * course 0 or the mapped course; a null offer is rejected.
     */
    public final boolean shouldUseProduct(SubscriptionProduct.PlanOffer offer, SubscriptionInfo info, int courseID) {
        courseID = resolveCourseId(courseID);
        //check subscription
        return offer != null
                && offer.isPurchaseActive()
                && offer.getEndDate() > info.getRenewDate()
                && (offer.getCourseId() == 0
                || offer.getCourseId() == courseID);
    }

    /**
     * Accepts a non-store purchase that renews after the status's current renew date, applies to
     * course 0 or the mapped course, and has a nonzero state. Platform 4 keeps a one-day grace
     * past its renew time, other platforms need a future renew time. Example: a platform 4 row
     * that renewed 10 hours ago passes, a platform 2 row with the same times does not.
     */
    public final boolean isActiveFlowerSubscription(PurchaseInfo flower, SubscriptionInfo info, int courseId) {
        courseId = resolveCourseId(courseId);
        //check flower
        if (flower != null && flower.getRenew() > info.getRenewDate()) {
            new StringBuilder().append(flower.getAccess() + " " + flower.getCourseId() + " " + flower.getRenew() + " " + flower.getPeriod() + " " + flower.getState());
            if (flower.getCourseId() == 0 || flower.getCourseId() == courseId) {
                return flower.getState() != 0 && ((flower.getPlatform() == 4 && flower.getRenew() > AppUtils.getNowMillis() - DAY_MILLIS) || (flower.getPlatform() != 4 && flower.getRenew() > AppUtils.getNowMillis()));
            }
        }

        return false;
    }

    /**
     * All-course store subscription rows (platform 1, access 1, courseId 0) as ProductDetails in
     * cursor order; empty when there is no context, database or cursor.
     */
    public final ArrayList<ProductDetails> getPlatformPurchases() {
        ArrayList<ProductDetails> listProducts = new ArrayList<>();

        if (contextRef.get() != null) {
            AppDatabase db = AppDatabase.getInstance(contextRef.get());
            if (db != null) {
                String query = "Select * from " + tableName + " where platform = 1 and access = " + PURCHASE_ACCESS_PREMIUM + " and courseId = 0";
                Cursor cursor = db.rawQuery(query);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            ProductDetails product = cursorToProduct(cursor);
                            listProducts.add(product);

                            cursor.moveToNext();
                        }
                    }

                    cursor.close();
                }
            }
        }

        return listProducts;
    }

    /**
     * Reads the stored JSON of the first all-course row for the id into a SubscriptionProduct; a
     * missing row or unparsable JSON yields an empty product rather than null.
     */
    public SubscriptionProduct getProductDetail(String productId) {
        SubscriptionProduct product = new SubscriptionProduct();
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {
            if (productId.equalsIgnoreCase("family_plan")) {
                new StringBuilder().append("getProductDetail: " + productId + " from " + tableName);
            }

            String query = "Select productDetails from " + tableName + " where courseId = 0 and productId = '" + productId + "'";
            Cursor cursor = db.rawQuery(query);
            if (cursor != null) {
                if (productId.equalsIgnoreCase("family_plan")) {
                    new StringBuilder().append("cursor.getCount(): " + cursor.getCount());
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    try {
                        if (productId.equalsIgnoreCase("family_plan")) {
                            new StringBuilder().append("json: " + cursor.getString(0));
                        }

                        product = new SubscriptionProduct(new JSONObject(cursor.getString(0)));

                    } catch (JSONException e) {
                        new StringBuilder().append(e.getMessage() + " error json");
                    }
                }

                cursor.close();
            }
        }

        if (product.getPurchasedDetail() != null) {
            new StringBuilder().append("getProductDetail: " + productId + " " + product.getPurchasedDetail());
        }

        return product;
    }

    /**
     * Produces the productDetails text that saveProductPurchase stores. family_plan_1 from
     * platform 2 or 3 stores the document id. Otherwise JSON is built only for store premium SKUs
     * that are not premium-plan SKUs and for access-1 records from platform 3; every other record
     * gets an empty string, which makes it eligible for deleteStalePurchases after expiry.
     */
    public final String buildPurchaseDetails(PurchaseRecord product) {
        String details = "";

        if ((product.getPlatform() != 3 && product.getPlatform() != 2) || !product.getProductId().equalsIgnoreCase("family_plan_1")) {
            SubscriptionProduct productDetail = getProductDetail(product.getProductId());
            if ((isPremiumSku(product.getProductId(), product.getPlatform()) && !AppUtils.isPremiumPlanSku(product.getProductId()))
                    || (product.getPlatform() == 3 && product.getAccessType() == PURCHASE_ACCESS_PREMIUM)) {
                try {
                    JSONObject purchase = productDetail.getPurchasedDetail();
                    if (purchase == null) {
                        new StringBuilder().append("from function ProductPurchasedDetail == null " + productDetail.getProductId() + " " + product.getProductId());
                        // Without stored detail a new object is started with the record's course
                        // id and, for access 1, a base plan from the period: 1 gives p1m, 3 p3m, 6
                        // p6m and any other value p12m.
                        purchase = new JSONObject();
                        if (purchase.isNull("course_id")) {
                            purchase.put("course_id", product.getCourseId());
                        }
                        if (product.getAccessType() == PURCHASE_ACCESS_PREMIUM && purchase.isNull("base_plan")) {
                            purchase.put("base_plan", product.getPeriod() == 1 ? "p1m" : (product.getPeriod() == 3 ? "p3m" : (product.getPeriod() == 6 ? "p6m" : "p12m")));
                        }
                    } else if (product.getAccessType() == PURCHASE_ACCESS_PREMIUM && productDetail.findActiveOffer().getMonths() < product.getPeriod()) {
                        // Existing detail takes the record's base plan only when the stored active
                        // offer is shorter than the record's period, e.g. a stored 1-month offer
                        // against period 12 becomes p12m.
                        purchase.put("base_plan", product.getPeriod() == 1 ? "p1m" : (product.getPeriod() == 3 ? "p3m" : (product.getPeriod() == 6 ? "p6m" : "p12m")));
                    }

                    // Family records that reach this point get p12m together with their family
                    // type.
                    if (product.getFamilyType() != 0) {
                        purchase.put("base_plan", "p12m");
                        purchase.put("family_type", product.getFamilyType());
                    }

                    purchase.put("document_id", product.getDocumentId());
                    purchase.put("autoResume", product.getAutoResume());
                    purchase.put("state", product.getState());
                    // Lifetime and course access store zero start and end dates.
                    purchase.put("startDate", product.getAccessType() == PURCHASE_ACCESS_LIFETIME || product.getAccessType() == PURCHASE_ACCESS_COURSE ? 0L : product.getStartDate());
                    purchase.put("endDate", product.getAccessType() == PURCHASE_ACCESS_LIFETIME || product.getAccessType() == PURCHASE_ACCESS_COURSE ? 0L : product.getEndDate());
                    new StringBuilder().append("setProductPurchasedDetail from function: " + product.getProductId() + " " + purchase + " " + product.getDocumentId());
                    productDetail.setPurchasedDetail(purchase);

                    details = productDetail.toString();
                } catch (JSONException e) {
                    // On a JSON error the product's current serialization is returned, which may
                    // lack the merged fields.
                    details = productDetail.toString();
                    new StringBuilder().append(e.getMessage() + " error json " + product.getProductId());
                }
            }
        } else {
            details = product.getDocumentId();
        }

        return details;
    }

    /**
     * True for platform 1 records whose id is a subscription or main SKU.
     */
    public final boolean isPremiumSku(String productId, int platform) {
        return platform == 1 && (AppUtils.getSubscriptionSkus().contains(productId) || AppUtils.getMainSkus().contains(productId));
    }

    /**
     * Upserts a record keyed by course, product id, access and period, with course and period
     * normalized by resolveStoredCourseId and resolveStoredPeriod. renew holds the end date except
     * for lifetime and course access, which store 0. Rows are marked uploaded since the record
     * came from Firestore. The update sets platform only for platform 1 records.
     */
    public final void saveProductPurchase(PurchaseRecord product) {
        boolean isPremium = isPremiumSku(product.getProductId(), product.getPlatform());
        int courseId = resolveStoredCourseId(product.getProductId(), product.getCourseId(), product.getPlatform());
        int period = resolveStoredPeriod(product.getPlatform(), product.getPeriod());

        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null) {

            ContentValues cv = new ContentValues();
            cv.put("productId", product.getProductId());
            cv.put("courseId", courseId);
            cv.put("period", period);
            cv.put("renew", product.getAccessType() != PURCHASE_ACCESS_LIFETIME && product.getAccessType() != PURCHASE_ACCESS_COURSE ? product.getEndDate() : 0L);
            cv.put("autoResume", product.getAutoResume());
            cv.put("state", product.getState());
            cv.put("uploaded", 1);
            cv.put("productDetails", buildPurchaseDetails(product));

            if (product.getPlatform() == 1) {
                cv.put("platform", 1);
            }

            int i = db.update(tableName, cv, "courseId" + "=? and productId" +
                            "=? and " + "access" + " =? and period = ?",
                    new String[]{String.valueOf(courseId), product.getProductId(), String.valueOf(product.getAccessType()), String.valueOf(period)});

            new StringBuilder().append(
                    "result: " + i + " " + isPremium + " courseID: " + courseId + " access: " + product.getAccessType() + " " +
                            product.getProductId() + " " + product.getEndDate() + " " + product.isAutoRenewing() + " " + product.getState() + " " +
                            product.getAutoResume() + " " + product.getPlatform() + ", details: " + buildPurchaseDetails(product));

            // No row matched the four-column key, so platform and access are added and the row
            // inserted; a changed course or period therefore creates a second row rather than
            // updating the first.
            if (i == 0) {
                cv.put("platform", product.getPlatform());
                cv.put("access", product.getAccessType());

                db.insert(tableName, null, cv);
            }
        }
    }

    /**
     * Records a local lifetime purchase for the current course with state 1 and uploaded 0, so a
     * mode 1 upload that checks findCourseProduct sees it as not yet uploaded. A null product id
     * is stored as "0", and the row is upserted by course, product id and lifetime access. Returns
     * without a context.
     */
    public void saveLocalPurchase(final String productId) {
        if (contextRef == null || contextRef.get() == null) {
            return; //skip local, if context is not set
        }

        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        int courseId = AppUtils.getCurrentCourseId(contextRef.get(), true);
        ContentValues cv = new ContentValues();
        cv.put("courseId", courseId);
        cv.put("productId", String.valueOf(productId == null ? 0 : productId));
        cv.put("platform", 1);
        cv.put("access", PURCHASE_ACCESS_LIFETIME);
        cv.put("period", 0);
        cv.put("productDetails", "");
        cv.put("renew", 0);
        cv.put("autoResume", 0);
        cv.put("state", 1);
        cv.put("uploaded", 0);

        int i = db.update(tableName, cv, "courseId=? and productId=? and access=?",
                new String[]{String.valueOf(courseId), String.valueOf(productId == null ? 0 : productId), String.valueOf(PURCHASE_ACCESS_LIFETIME)});
        // A count of 0 means no row had this course, product and lifetime access.
        if (i == 0) {
            db.insert(tableName, null, cv);
        }
    }

    /**
     * With course mapping enabled, true when no access-4 row in state 1 exists for course 0 or the
     * current course, and false when one does. Mapping disabled, a null cursor or any exception
     * gives true. The value feeds freeAccess, so owning such a row turns isUpsellNeeded off.
     */
    public final boolean isRemoveAdsAvailable() {
        try {
            if (AppUtils.isCourseMappingEnabled(contextRef.get())) {
                String query = "Select state from " + tableName +
                        " where (courseId = 0 or courseId = " + AppUtils.getCurrentCourseId(contextRef.get(), true) + ")" +
                        " and access = 4" +
                        " and state = 1";
                Cursor cursor = AppDatabase.getInstance(contextRef.get()).rawQuery(query);
                if (cursor != null) {
                    boolean result = cursor.getCount() <= 0;
                    cursor.close();

                    return result;
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Makes sure a row exists for the product on the current course. The update only rewrites the
     * product id, so its count serves as an existence test; a missing row is inserted as a
     * platform 1 row with state 1, not uploaded, with course access for the remove-ads id and
     * lifetime access otherwise. Null ids are skipped and exceptions go to Crashlytics.
     */
    public void ensureProductRecord(final String productId) {
        try {
            AppDatabase db = AppDatabase.getInstance(contextRef.get());
            if (db != null && productId != null) {
                ContentValues cv = new ContentValues();
                cv.put("productId", productId);

                int i = db.update(tableName, cv, "courseId" + "=? and productId" +
                                "=?",
                        new String[]{String.valueOf(AppUtils.getCurrentCourseId(contextRef.get(), true)), productId});

                if (i == 0) {
                    cv.put("courseId", AppUtils.getCurrentCourseId(contextRef.get(), true));
                    cv.put("platform", 1);
                    cv.put("access", productId.equalsIgnoreCase("sku_norvotix_remove_ads") ? PURCHASE_ACCESS_COURSE : PURCHASE_ACCESS_LIFETIME);
                    cv.put("period", 0);
                    cv.put("productDetails", "");
                    cv.put("state", 1);
                    cv.put("uploaded", 0);
                    cv.put("renew", 0);
                    cv.put("autoResume", 0);

                    db.insert(tableName, null, cv);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Writes the one-time purchases of an OfferItem and of its 30 and 50 offers into all-course
     * rows. Each is written only when purchased and for course 0 or the uncached current course,
     * with its JSON merged with the stored detail first. A missing row is inserted as a platform 1
     * lifetime row whose state follows that item's active flag, while the uploaded flag comes from
     * the main item for all three.
     */
    public void saveProductStatuses(OfferItem offer) {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null && offer != null) {

            ContentValues cv = new ContentValues();
            if (offer.getProduct().getOneTimeOffer().isPurchased()
                    && (offer.getProduct().getOneTimeOffer().getCourseId() == 0 || offer.getProduct().getOneTimeOffer().getCourseId() == AppUtils.getCourseIdNoCache(contextRef.get()))) {
                cv.put("productDetails", mergePurchaseDetails(offer.getProduct()).toString());

                int i = db.update(tableName, cv, "courseId" + "=0 and productId" +
                                "=?",
                        new String[]{offer.getProduct().getProductId()});
                new StringBuilder().append(i + " " + offer.getProductId());

                if (i == 0) { //write new purchase to database!
                    cv.put("courseId", 0);
                    cv.put("productId", offer.getProduct().getProductId());
                    cv.put("platform", 1);
                    cv.put("access", PURCHASE_ACCESS_LIFETIME);
                    cv.put("period", 0);
                    cv.put("state", offer.isActive() ? 1 : 0);
                    cv.put("uploaded", offer.isUploaded() ? 1 : 0);
                    cv.put("renew", 0);
                    cv.put("autoResume", 0);
                    db.insert(tableName, null, cv);
                }
            }

            OfferItem offer30 = offer.getOffer30();
            if (offer30 != null && offer30.getProduct().getOneTimeOffer().isPurchased() && (offer30.getProduct().getOneTimeOffer().getCourseId() == 0 || offer30.getProduct().getOneTimeOffer().getCourseId() == AppUtils.getCourseIdNoCache(contextRef.get()))) {
                ContentValues cv1 = new ContentValues();
                cv1.put("productDetails", mergePurchaseDetails(offer30.getProduct()).toString());

                int i1 = db.update(tableName, cv1, "courseId" + "=0 and productId" +
                                "=?",
                        new String[]{offer30.getProduct().getProductId()});

                if (i1 == 0) { //write new purchase to database!
                    cv1.put("courseId", 0);
                    cv1.put("productId", offer30.getProductId());
                    cv1.put("platform", 1);
                    cv1.put("access", PURCHASE_ACCESS_LIFETIME);
                    cv1.put("period", 0);
                    cv1.put("state", offer30.isActive() ? 1 : 0);
                    cv1.put("uploaded", offer.isUploaded() ? 1 : 0);
                    cv1.put("renew", 0);
                    cv1.put("autoResume", 0);
                    db.insert(tableName, null, cv1);
                }
            }

            OfferItem offer50 = offer.getOffer50();
            if (offer50 != null && offer50.getProduct().getOneTimeOffer().isPurchased() && (offer50.getProduct().getOneTimeOffer().getCourseId() == 0 || offer50.getProduct().getOneTimeOffer().getCourseId() == AppUtils.getCourseIdNoCache(contextRef.get()))) {
                ContentValues cv2 = new ContentValues();
                cv2.put("productDetails", mergePurchaseDetails(offer50.getProduct()).toString());

                int i2 = db.update(tableName, cv2, "courseId" + "=0 and productId" +
                                "=?",
                        new String[]{offer50.getProduct().getProductId()});

                if (i2 == 0) { //write new purchase to database!
                    cv2.put("courseId", 0);
                    cv2.put("productId", offer50.getProductId());
                    cv2.put("platform", 1);
                    cv2.put("access", PURCHASE_ACCESS_LIFETIME);
                    cv2.put("period", 0);
                    cv2.put("state", offer50.isActive() ? 1 : 0);
                    cv2.put("uploaded", offer.isUploaded() ? 1 : 0);
                    cv2.put("renew", 0);
                    cv2.put("autoResume", 0);
                    db.insert(tableName, null, cv2);
                }
            }

        }
    }

    /**
     * Folds stored purchase detail into the product passed in. Without a stored row or stored
     * detail the product is returned as is. When both sides have detail, six fields are copied
     * from the new detail only if the stored offer has state 0, the new offer has a different
     * nonzero length, or the stored end date is earlier. Example: stored end 100 and new end 200
     * copies every field the new detail holds.
     */
    public SubscriptionProduct mergePurchaseDetails(SubscriptionProduct newFromHttp) {
        SubscriptionProduct productFromDB = getProductDetail(newFromHttp.getProductId());

        //product exist in local db, merge
        if (!productFromDB.toString().isEmpty() && !productFromDB.getProductId().isEmpty()) {
            try {
                JSONObject purchaseFromDB = productFromDB.getPurchasedDetail();

                if (purchaseFromDB != null) {
                    if (newFromHttp.getPurchasedDetail() != null) {
                        if (productFromDB.findActiveOffer().getState() == 0
                                || (newFromHttp.findActiveOffer().getMonths() != 0 && productFromDB.findActiveOffer().getMonths() != newFromHttp.findActiveOffer().getMonths())
                                || (productFromDB.findActiveOffer().getEndDate() != 0 && productFromDB.findActiveOffer().getEndDate() < newFromHttp.findActiveOffer().getEndDate())) {
                            if (!newFromHttp.getPurchasedDetail().isNull("base_plan")) {
                                purchaseFromDB.put("base_plan", newFromHttp.getPurchasedDetail().get("base_plan"));
                            }

                            if (!newFromHttp.getPurchasedDetail().isNull("purchaseToken")) {
                                purchaseFromDB.put("purchaseToken", newFromHttp.getPurchasedDetail().get("purchaseToken"));
                            }

                            if (!newFromHttp.getPurchasedDetail().isNull("autoResume")) {
                                purchaseFromDB.put("autoResume", newFromHttp.getPurchasedDetail().get("autoResume"));
                            }

                            if (!newFromHttp.getPurchasedDetail().isNull("state")) {
                                purchaseFromDB.put("state", newFromHttp.getPurchasedDetail().get("state"));
                            }

                            if (!newFromHttp.getPurchasedDetail().isNull("startDate")) {
                                purchaseFromDB.put("startDate", newFromHttp.getPurchasedDetail().get("startDate"));
                            }

                            if (!newFromHttp.getPurchasedDetail().isNull("endDate")) {
                                purchaseFromDB.put("endDate", newFromHttp.getPurchasedDetail().get("endDate"));
                            }

                        }

                        // The token and, for family offers, family_type 1 are applied even when
                        // the condition above failed.
                        if (!newFromHttp.getPurchasedDetail().isNull("purchaseToken")) {
                            purchaseFromDB.put("purchaseToken", newFromHttp.getPurchasedDetail().get("purchaseToken"));

                            if (newFromHttp.findActiveOffer().isFamily()) {
                                purchaseFromDB.put("family_type", 1);
                            }

                            new StringBuilder().append(newFromHttp.findActiveOffer().isFamily() + "");
                        }
                    }

                    // The product leaves carrying the stored object with the copied fields.
                    newFromHttp.setPurchasedDetail(purchaseFromDB);
                }

            } catch (JSONException e) {
                new StringBuilder().append(e.getMessage() + " error json");
            }
        }

        new StringBuilder().append("setProductPurchasedDetail from google billing: 2 " + newFromHttp.getPurchasedDetail());

        return newFromHttp;
    }

    /**
     * Posts an AnalyticsEvent about the current status. Non-premium types, and premium statuses in
     * state 0, 1 or 5 or past their renew date, post 22. Otherwise, when AppUtils allows a
     * warning, state 2 posts 21 with state and renew date if 0 to 14 whole days remain and 22
     * beyond that, other states post 21, and without the warning nothing is posted.
     */
    public void showSubscriptionMessage() {
        if (contextRef.get() != null) {
            if (status == null) {
                status = getStatusForCourse(AppUtils.getCurrentCourseId(contextRef.get(), true));
            }

            new StringBuilder().append(status.getSku() + " " + status.getType() + " " + status.getStatus() + " ");
            if (status.getType() == PURCHASE_ACCESS_PREMIUM) {
                int state = status.getStatus();
                if (state == 0
                        || state == 1
                        || state == 5
                        || status.getRenewDate() < AppUtils.getNowMillis()) {
                    EventBus.getDefault().post(new AnalyticsEvent(22));
                } else if (AppUtils.shouldShowExpiryWarning(contextRef.get(), status)) {
                    if (status.getStatus() == 2) {
                        // Integer division truncates: a renew date 3.5 days ahead gives 3 days
                        // left.
                        int daysLeft = (int) ((status.getRenewDate() - AppUtils.getNowMillis()) / DAY_MILLIS);
                        if (daysLeft >= 0 && daysLeft <= 14) {
                            EventBus.getDefault().post(new AnalyticsEvent(21, status.getStatus(), status.getRenewDate()));
                        } else {
                            EventBus.getDefault().post(new AnalyticsEvent(22));
                        }
                    } else {
                        EventBus.getDefault().post(new AnalyticsEvent(21, status.getStatus(), status.getRenewDate()));
                    }
                }
            } else {
                EventBus.getDefault().post(new AnalyticsEvent(22));
            }
        }
    }

    /**
     * Builds [access, courseId, state] triples for the mapped course: an all-course lifetime gives
     * {0, 0, 1}, a course lifetime for this course {0, courseID, 1}, each subscription product
     * whose active offer is active for all courses or belongs to this course in any state {1,
     * offer course, state}, and each recent non-store purchase for course 0 or this course its own
     * access, course and state. With none, a single {-1, 0, 0} placeholder is returned.
     */
    public final ArrayList<int[]> buildTabList(int optionCourseID) {
        int courseID = resolveCourseId(optionCourseID);
        ArrayList<int[]> tabs = new ArrayList<>();

        OfferItem lifetime = getLifetimeStatus();
        if (lifetime != null && lifetime.isActive()) {
            tabs.add(new int[]{PURCHASE_ACCESS_LIFETIME, 0, 1});
        }

        OfferItem course = getCourseStatus();
        if (course != null && course.isActive() && course.getCourseId() == courseID) {
            tabs.add(new int[]{PURCHASE_ACCESS_LIFETIME, courseID, 1});
        }

        ArrayList<ProductDetails> listProducts = getProductList();
        if (listProducts != null && !listProducts.isEmpty()) {
            for (ProductDetails product : listProducts) {
                if ((product.getSubscriptionProduct().findActiveOffer().isPurchaseActive() && product.getSubscriptionProduct().findActiveOffer().getCourseId() == 0)
                        || product.getSubscriptionProduct().findActiveOffer().getCourseId() == courseID) {

                    tabs.add(new int[]{PURCHASE_ACCESS_PREMIUM, product.getSubscriptionProduct().findActiveOffer().getCourseId(), product.getSubscriptionProduct().findActiveOffer().getState()});
                }
            }
        }

        ArrayList<PurchaseInfo> flowerPurchases = getWebPurchases();
        if (flowerPurchases != null && !flowerPurchases.isEmpty()) {
            for (PurchaseInfo flower : flowerPurchases) {
                new StringBuilder().append(flower.getCourseId() + " " + flower.getAccess() + " " + flower.getState());
                if ((flower.getCourseId() == 0 || flower.getCourseId() == courseID) && isRecent(flower.getRenew())) {
                    tabs.add(new int[]{flower.getAccess(), flower.getCourseId(), flower.getState()});
                }
            }
        }

        if (tabs.isEmpty()) {
            tabs.add(new int[]{-1, 0, 0});
        }

        return tabs;
    }

    /**
     * Maps an offer code to a plan of a stored subscription product. Most codes use the product id
     * chosen by singleCourse; m12p25t7, m12p25 and m12d30one always use the id chosen when
     * singleCourse is true, and m6d50 always the all-courses id. A null or unknown code returns an
     * empty PlanOffer.
     */
    public SubscriptionProduct.PlanOffer getOfferByCode(String code, boolean singleCourse) {
        if (code != null) {
            String allCoursesSku = "com.fel.all.subscription";
            switch (code) {
                case "m12p25t7":
                    return getProductById("com.fel.one.subscription").getSubscriptionProduct().getOffer12mPermanent25Trial7();
                case "m12d30":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer12mOff30();
                case "m12d50":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer12mOff50();
                case "m12d70":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer12mOff70();
                case "m12p25":
                    return getProductById("com.fel.one.subscription").getSubscriptionProduct().getOffer12mPermanent25();
                case "m1":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer1m();
                case "m3":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer3m();
                case "m6":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer6m();
                case "m12":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer12m();
                case "m1t7":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer1mTrial7();
                case "m3t7":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer3mTrial7();
                case "m12d30one":
                    return getProductById("com.fel.one.subscription").getSubscriptionProduct().getOffer12mOff30();
                case "m12t3":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer12mTrial3();
                case "m12t7":
                    return getProductById(singleCourse ? "com.fel.one.subscription" : allCoursesSku).getSubscriptionProduct().getOffer12mTrial7();
                case "m6d50":
                    return getProductById("com.fel.all.subscription").getSubscriptionProduct().getOffer6mOff50();
                default:
                    break;
            }
        }

        return new SubscriptionProduct.PlanOffer();
    }

    /**
     * For each stored subscription product whose active offer is inactive, resets the product and
     * rewrites its JSON on every row with that product id, whatever its course or platform.
     */
    public void resetInactiveProducts() {
        ArrayList<ProductDetails> products = getProductList();
        if (!products.isEmpty()) {
            AppDatabase db = AppDatabase.getInstance(contextRef.get());
            if (db != null) {
                for (ProductDetails product : products) {
                    new StringBuilder().append(product.getProductId() + " " + product.getSubscriptionProduct().findActiveOffer().isActive() + " " + product.getSubscriptionProduct().findActiveOffer().getEndDate());
                    if (product.getSubscriptionProduct() != null && !product.getSubscriptionProduct().findActiveOffer().isActive()) {
                        product.getSubscriptionProduct().reset();
                        ContentValues cv = new ContentValues();
                        cv.put("productDetails", product.getSubscriptionProduct().toString());
                        db.update(tableName, cv, "productId=?", new String[]{product.getProductId()});
                    }
                }
            }
        }
    }

    /**
     * Returns the first platform 1 subscription row whose SKU kind matches the request and whose
     * active offer is active: for singleCourse the offer must belong to the current course,
     * otherwise to course 0. Rows of any stored course id are scanned, and no match gives an empty
     * ProductDetails.
     */
    public ProductDetails findActiveSubscription(boolean singleCourse) {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        ProductDetails result = null;

        if (db != null) {
            String query = "Select * from " + tableName + " where platform = 1 and access = " + PURCHASE_ACCESS_PREMIUM;
            Cursor cursor = db.rawQuery(query);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        boolean isSingleCourseSku = AppUtils.isSingleCourseSubscriptionSku(cursor.getString(cursor.getColumnIndex("productId")));
                        // Single-course subscription SKUs are kept for singleCourse requests and
                        // all other SKUs for the rest.
                        if (singleCourse && isSingleCourseSku || !singleCourse && !isSingleCourseSku) {
                            ProductDetails product = cursorToProduct(cursor);
                            if (product.getSubscriptionProduct().findActiveOffer().isActive() && (singleCourse
                                    && product.getSubscriptionProduct().findActiveOffer().getCourseId() == AppUtils.getCurrentCourseId(contextRef.get(), true)
                                    || !singleCourse && product.getSubscriptionProduct().findActiveOffer().getCourseId() == 0)) {
                                result = product;
                                break;
                            }
                        }

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }

        return result == null ? new ProductDetails() : result;
    }

    /**
     * Missing rows are inserted as all-course platform 1 rows with state 0, premium or (one-time
     * products) lifetime access. Status is rebuilt even when nothing was written.
     */
    public void saveProducts(ArrayList list) {
        AppDatabase db = AppDatabase.getInstance(contextRef.get());
        if (db != null && list != null && !list.isEmpty()) {
            for (ProductDetails product : (ArrayList<ProductDetails>) list) {
                if (product != null && product.getSubscriptionProduct() != null) {
                    ContentValues cv = new ContentValues();
                    // The stored purchase detail is merged in first, so refreshed product data
                    // does not lose the local purchase fields.
                    cv.put("productDetails", mergePurchaseDetails(product.getSubscriptionProduct()).toString());

                    int i = db.update(tableName, cv, "courseId =0 And productId=?", new String[]{product.getProductId()});
                    new StringBuilder().append(product.getProductId() + " " + i + " " + list.size());

                    if (i == 0) { //write new purchase to database!
                        cv.put("period", 0);
                        cv.put("courseId", 0);
                        cv.put("productId", product.getProductId());
                        cv.put("platform", 1);
                        cv.put("access", product.getAccess() == 0 ? PURCHASE_ACCESS_LIFETIME : PURCHASE_ACCESS_PREMIUM);
                        cv.put("renew", 0);
                        cv.put("autoResume", 0);
                        cv.put("state", 0);
                        cv.put("uploaded", product.isUploaded() ? 1 : 0);
                        db.insert(tableName, null, cv);
                    }
                }
            }
        }

        refreshStatus(AppUtils.getCurrentCourseId(contextRef.get(), true));
    }

    public void uploadPurchase(Purchase purchase, int mode) {
        signInAndUpload(purchase, null, mode);
    }

    public void uploadStoredPurchase(ContentDatabase storedPurchase, int mode) {
        signInAndUpload(null, storedPurchase, mode);
    }

    /**
     * When the login state is not 0, signs in anonymously and then uploads; a new anonymous user
     * forces mode 2 and clears uploadStarted so the listener is registered for the new user, while
     * an existing user keeps the given mode. A failed sign-in does nothing. With login state 0 it
     * only calls listenSubscriptionStatus.
     */
    public final void signInAndUpload(Purchase purchase, ContentDatabase storedPurchase, int mode) {
        if (AppUtils.getLoginState(contextRef.get()) != 0) {
            new AnonymousSignIn().init(contextRef.get()).signInAnonymously(new AnonymousSignIn.SignInListener() {
                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onSuccess(String userId, boolean isNewUser) {
                    if (isNewUser) {
                        uploadStarted = false;
                        sendPurchaseToServer(purchase, storedPurchase, 2);
                    } else {
                        sendPurchaseToServer(purchase, storedPurchase, mode);
                    }
                }
            });
        } else {
            listenSubscriptionStatus();
        }
    }

    // mode 2 uploads unconditionally, mode 1 uploads only when the local record is not uploaded yet
    public final void sendPurchaseToServer(Purchase purchase, ContentDatabase storedPurchase, int mode) {
        // Takes the product id, token and order id from the Purchase when one is given, using its
        // first product, and from the stored purchase otherwise.
        if (purchase != null || storedPurchase != null && contextRef.get() != null) {
            int courseId = 0;
            String productId;
            if (purchase != null) {
                productId = purchase.getProducts().get(0);
            } else {
                productId = storedPurchase.productId;
            }
            String purchaseToken = purchase != null ? purchase.getPurchaseToken() : storedPurchase.purchaseToken;
            String orderId = purchase != null ? purchase.getOrderId() : storedPurchase.orderId;

            // SKUs that AppUtils marks as not uploadable are neither sent nor followed by a
            // listener call.
            if (!AppUtils.isNonUploadableSku(productId)) {
                boolean uploaded;
                // The uploaded flag comes from the record matching the SKU kind: the lifetime
                // lookups for lifetime SKUs, the current-course product for premium-plan SKUs, and
                // the all-course row otherwise. Mode 2 skips the lookup.
                if (mode != 2) {
                    if (AppUtils.isLifetimeSku(productId)) {
                        uploaded = (AppUtils.isSingleCourseSku(productId) ? getCourseStatus() : getLifetimeStatus()).isUploaded();
                    } else if (AppUtils.isPremiumPlanSku(productId)) {
                        uploaded = findCourseProduct().isUploaded();
                    } else {
                        uploaded = findProductBySku(productId).isUploaded();
                    }
                } else {
                    uploaded = true;
                }

                // Modes other than 1 and 2 only re-listen, as does mode 1 when the record is
                // already uploaded; mode 1 with an unuploaded record and mode 2 go on to upload.
                if (mode != 2 && (mode != 1 || uploaded)) {
                    listenSubscriptionStatus();
                } else if (contextRef.get() != null && contextRef.get().getPackageName() != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("packageName", contextRef.get().getPackageName());
                    data.put("productId", productId);
                    data.put("orderId", orderId);
                    data.put("purchaseToken", purchaseToken);

                    int profileCourseId;
                    // A profile id on the Purchase is parsed into the course id and takes
                    // precedence, with -1 meaning none; without it, single-course and course SKUs
                    // use the current course and all others 0.
                    if (purchase != null && purchase.getAccountIdentifiers() != null && purchase.getAccountIdentifiers().getObfuscatedProfileId() != null) {
                        profileCourseId = AppUtils.parseCourseId(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    } else {
                        profileCourseId = -1;
                    }

                    if (profileCourseId != -1) {
                        data.put("courseId", profileCourseId);
                    } else {
                        if (AppUtils.isSingleCourseSku(productId) || AppUtils.isSingleCourseSubscriptionSku(productId)
                                || AppUtils.getCourseSkus().contains(productId)) {
                            courseId = AppUtils.getCurrentCourseId(contextRef.get(), true);
                        }
                        data.put("courseId", courseId);
                    }

                    String uploadedProductId = productId;
                    // Both callbacks call listenSubscriptionStatus, which uploadStarted guards, so
                    // a failed call does not add a second listener.
                    FirebaseFunctions.getInstance().getHttpsCallable("purchaseNotificationClientAndroid_V4").call(data)
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    new StringBuilder().append("onFailure: " + e.getMessage());
                                    listenSubscriptionStatus();
                                }
                            }).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    listenSubscriptionStatus();
                                    if (!task.isSuccessful()) {
                                        new StringBuilder().append("getException: " + task.getException());
                                        return;
                                    }

                                    if (task.getResult() != null && ((HttpsCallableResult) task.getResult()).getData() != null) {
                                        new StringBuilder().append("upload: " + ((HttpsCallableResult) task.getResult()).getData().toString());
                                        // A result with data marks rows for this product on course
                                        // 0 or the current course as uploaded.
                                        updateUploadedStatus(AppUtils.getCurrentCourseId(contextRef.get(), true), uploadedProductId, 1);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Maps a course id only when both AppUtils course mapping and the CourseMapper report enabled;
     * otherwise returns it unchanged. Nested calls can map an id that was already mapped, e.g.
     * isCourseActive maps before getStatusForCourse maps again.
     */
    public final int resolveCourseId(int courseId) {
        return AppUtils.isCourseMappingEnabled(contextRef.get()) && settings.isEnabled(contextRef.get()) ? settings.mapCourseId(courseId) : courseId;
    }

}
