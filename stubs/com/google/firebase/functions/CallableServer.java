// Stands in for the server side of the app's Firebase callables (Cloud Functions, which no
// registry serves): each named callable is a handler here that works from the data it gets.
package com.google.firebase.functions;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The callables, by name. Answers are maps; a refused request answers {"error": {"code": n}}.
 * - PROMOCODE_activate {promocode, course_id}: looks the code up in promocodes.json beside this
 *   class. Unknown → error 2, already used → error 4; otherwise the code is marked used and the
 *   answer is {"commands": {"name", "value"}} from the file. A subscription or lifetime grant is
 *   written to the signed-in user's access status (see grant); the shipped file holds no such
 *   code, only test code adds one.
 * - purchaseNotificationClientAndroid_V4 {packageName, productId, orderId, purchaseToken,
 *   courseId}: records the purchase in uploads and answers {"status": "recorded", "productId"};
 *   without a product id or token the call fails. A purchase that Play holds is written to the
 *   signed-in user's access status (see grantPurchase).
 * - notificationClientFlower_V2 {action, course_id}: subscribes or unsubscribes a course with
 *   points, recorded in flowerCourses and in the signed-in user's access status (points access for
 *   a month, cancelled by an unsubscribe), and answers {"action", "course_id", "subscribed"};
 *   another action → error 2.
 */
public class CallableServer {
    public static final List<Map<String, Object>> uploads = new ArrayList<>();
    public static final Set<Integer> flowerCourses = new HashSet<>();
    private static final Set<String> usedCodes = new HashSet<>();
    private static JSONObject codes;

    static synchronized Object handle(String name, Object data) throws FirebaseFunctionsException {
        Map<?, ?> args = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        switch (name) {
            case "PROMOCODE_activate":
                return activatePromoCode(String.valueOf(args.get("promocode")), args.get("course_id"));
            case "purchaseNotificationClientAndroid_V4":
                return recordPurchase(args);
            case "notificationClientFlower_V2":
                return changeFlowerSubscription(String.valueOf(args.get("action")), args.get("course_id"));
            default:
                throw new FirebaseFunctionsException("NOT_FOUND: no callable " + name);
        }
    }

    private static Map<String, Object> activatePromoCode(String code, Object courseId) throws FirebaseFunctionsException {
        String key = code.trim().toUpperCase(Locale.ROOT);
        JSONObject command = loadCodes().optJSONObject(key);
        if (command == null) {
            return error(2);
        }
        if (!usedCodes.add(key)) {
            return error(4);
        }
        grant(key, command, courseId);
        Map<String, Object> answer = new HashMap<>();
        answer.put("commands", toMap(command));
        return answer;
    }

    /**
     * Writes a granted access to app/subscription_v1/status/{uid}/access, as the server does, for
     * the course asked for (_course), all courses (_all, course 0) or the listed ones (_custom,
     * "months:id,id"): promo access (5) until the months given have passed, or lifetime (0).
     */
    private static void grant(String code, JSONObject command, Object courseId) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String name = command.optString("name");
        if (user == null || !name.contains("_lifetime_") && !name.contains("_subscription_")) {
            return;
        }
        String value = command.optString("value");
        List<Object> courses = new ArrayList<>();
        if (name.endsWith("_custom")) {
            courses.addAll(Arrays.asList(value.split(":")[1].split(",")));
            value = value.split(":")[0];
        } else {
            courses.add(name.endsWith("_all") ? 0 : courseId);
        }
        boolean lifetime = name.contains("_lifetime_");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, lifetime ? 0 : Integer.parseInt(value.trim()));
        for (Object course : courses) {
            Map<String, Object> access = new HashMap<>();
            access.put("course_id", Integer.parseInt(String.valueOf(course).trim()));
            access.put("access_type", lifetime ? 0 : 5);
            access.put("buy_from", 5);
            access.put("period", lifetime ? 0 : Integer.parseInt(value.trim()));
            access.put("purchase_status", 1);
            access.put("start_date", System.currentTimeMillis());
            access.put("end_date", lifetime ? 0L : end.getTimeInMillis());
            FirebaseFirestore.getInstance().collection("app").document("subscription_v1").collection("status").document(user.getUid())
                    .collection("access").document(code + "_" + access.get("course_id")).set(access);
        }
    }

    private static Map<String, Object> recordPurchase(Map<?, ?> args) throws FirebaseFunctionsException {
        if (args.get("productId") == null || args.get("purchaseToken") == null) {
            throw new FirebaseFunctionsException("INVALID_ARGUMENT: productId and purchaseToken are required");
        }
        Map<String, Object> upload = new HashMap<>();
        for (Map.Entry<?, ?> e : args.entrySet()) {
            upload.put(String.valueOf(e.getKey()), e.getValue());
        }
        uploads.add(upload);
        grantPurchase(args);
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", "recorded");
        answer.put("productId", args.get("productId"));
        return answer;
    }

    /**
     * Writes the access a Play purchase gives to app/subscription_v1/status/{uid}/access/{orderId},
     * as the server does once Play confirms the token (BillingClient.basePlanOf): a subscription
     * (1) for the months of its base plan, renewing, a family plan with the buyer as its owner
     * (family type 1), a lifetime product (0), any other one-time product as course access (4).
     */
    private static void grantPurchase(Map<?, ?> args) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String productId = String.valueOf(args.get("productId"));
        String plan = BillingClient.basePlanOf(String.valueOf(args.get("purchaseToken")));
        if (user == null || plan == null) {
            return;
        }
        int months = plan.isEmpty() ? 0 : Integer.parseInt(plan.replaceAll("\\D", ""));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, months);
        Map<String, Object> access = new HashMap<>();
        access.put("course_id", args.get("courseId"));
        access.put("product_id", productId);
        access.put("access_type", months > 0 ? 1 : productId.contains(".lifetime") ? 0 : 4);
        access.put("buy_from", 1);
        access.put("period", months);
        access.put("purchase_status", 1);
        access.put("auto_renewing", months > 0);
        access.put("start_date", System.currentTimeMillis());
        access.put("end_date", months > 0 ? end.getTimeInMillis() : 0L);
        if (productId.contains(".family")) {
            access.put("family_type", 1);
        }
        FirebaseFirestore.getInstance().collection("app").document("subscription_v1").collection("status").document(user.getUid())
                .collection("access").document(String.valueOf(args.get("orderId"))).set(access);
    }

    private static Map<String, Object> changeFlowerSubscription(String action, Object courseId) {
        if (!(courseId instanceof Number)) {
            return error(2);
        }
        int course = ((Number) courseId).intValue();
        if (action.equals("subscribe")) {
            flowerCourses.add(course);
        } else if (action.equals("unsubscribe")) {
            flowerCourses.remove(course);
        } else {
            return error(2);
        }
        // The user's access status holds the points subscription: active, or once unsubscribed
        // cancelled and running to its end.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.MONTH, 1);
            Map<String, Object> access = new HashMap<>();
            access.put("course_id", course);
            access.put("access_type", 2);
            access.put("buy_from", 4);
            access.put("purchase_status", flowerCourses.contains(course) ? 1 : 2);
            if (flowerCourses.contains(course)) {
                access.put("end_date", end.getTimeInMillis());
            }
            FirebaseFirestore.getInstance().collection("app").document("subscription_v1").collection("status").document(user.getUid())
                    .collection("access").document("flower_" + course).set(access, SetOptions.merge());
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("action", action);
        answer.put("course_id", course);
        answer.put("subscribed", flowerCourses.contains(course));
        return answer;
    }

    private static Map<String, Object> error(int code) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        Map<String, Object> answer = new HashMap<>();
        answer.put("error", error);
        return answer;
    }

    static JSONObject loadCodes() throws FirebaseFunctionsException {
        if (codes == null) {
            try (InputStream in = CallableServer.class.getResourceAsStream("promocodes.json")) {
                codes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new FirebaseFunctionsException("INTERNAL: promocodes.json: " + e);
            }
        }
        return codes;
    }

    /** Turns JSON into what the client gets from a callable: HashMap, ArrayList and plain values. */
    private static Object toMap(Object json) {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toMap(((JSONObject) json).opt(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toMap(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
