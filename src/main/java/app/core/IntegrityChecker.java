/*
 * Runs a Play Integrity check and stores a readable pass or fail result in AppPreferences. The
 * constructor calls requestToken when no result is stored or the completed flag is unset.
 * requestToken makes a random nonce and asks the IntegrityManager for a token. handleTokenTask
 * then either posts the token and package name to the server URL from resources through
 * IntegrityRequest, or records the failure and schedules RetryRunnable. The server's JSON reply
 * goes through onResponse to validateVerdict, which writes the result string; every step reaches
 * the Context only through contextRef and does nothing once it is cleared.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityServiceException;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.res.R;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IntegrityChecker {
    /**
     * Highest attempt number that may still schedule a retry: attempts count from 0, so at most
     * seven retries follow the first request.
     */
    public final int maxAttempts = 7;
    /**
     * Held weakly so a pending task or retry does not keep an Activity alive; it is null when the
     * constructor got a null context, and every method that needs the Context checks both the
     * reference and its referent first.
     */
    public final WeakReference<Context> contextRef;

    public IntegrityChecker(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
            // A check starts when the stored result is empty or the completed flag is unset, so a
            // stored result with the flag set is not checked again.
            if (AppPreferences.getIntegrityCheckResult(contextRef.get()).isEmpty() || !AppPreferences.isIntegrityCheckCompleted(context)) {
                requestToken(0);
            }
        } else {
            contextRef = null;
        }
    }

    /**
     * Starts one token request tagged with attempt, which is carried into handleTokenTask to bound
     * retries; nothing happens if the context is gone or no nonce could be made.
     */
    public final void requestToken(int attempt) {
        if (contextRef != null && contextRef.get() != null) {
            byte[] nonce = generateNonce();
            if (nonce != null && nonce.length > 0) {
                // The nonce is sent as URL-safe Base64 with no padding or line breaks, and this
                // exact string is later searched for in the nonce the server echoes back.
                final String nonceBase64 = Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                final IntegrityManager integrityManager = IntegrityManagerFactory.create(contextRef.get());
                final Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonceBase64).build());
                integrityTokenResponse.addOnCompleteListener(task -> handleTokenTask(nonceBase64, attempt, task));
            }
        }
    }

    /**
     * Completion callback of requestToken. On success it sets the completed flag before the server
     * call is made, then posts the token; on failure it may store an error result and, for one
     * error code, schedules a retry.
     */
    public final void handleTokenTask(String nonce, int attempt, Task<IntegrityTokenResponse> task) {
        if (contextRef != null && contextRef.get() != null) {
            if (task.isSuccessful()) {
                try {
                    AppPreferences.setIntegrityCheckCompleted(contextRef.get());
                    String token = task.getResult().token();
                    String packageName = contextRef.get().getApplicationContext().getPackageName();
                    String urlString = contextRef.get().getString(R.string.verdict_server_url);
                    final JSONObject jsonBody = new JSONObject();
                    jsonBody.put("packageName", packageName);
                    jsonBody.put("token", token);
                    // Sent as a Volley POST (method 1) carrying the JSON body; the reply goes to
                    // onResponse together with this request's package name and nonce, so
                    // validateVerdict can compare them.
                    StringRequest integrityRequest = new IntegrityRequest(
                            this,
                            1,
                            urlString,
                            response -> onResponse(packageName, nonce, (String) response),
                            error -> {
                                handleError(error);
                            },
                            jsonBody
                    );
                    Volley.newRequestQueue(contextRef.get()).add(integrityRequest);
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        logException(e.getMessage());
                    }
                }
            } else if (task.isComplete()) {
                try {
                    if (task.getException() != null && task.getException().getMessage() != null) {
                        if (task.getException() instanceof IntegrityServiceException) {
                            int exCode = ((IntegrityServiceException) task.getException()).getErrorCode();
                            // For the listed codes no failure result is stored, so any value
                            // stored earlier stays as it was; every other service error stores its
                            // message as the result.
                            if (exCode != -3 &&
                                    exCode != -8 &&
                                    exCode != -10 &&
                                    exCode != -11 &&
                                    exCode != -100) {
                                AppPreferences.setIntegrityCheckResult(contextRef.get(), "Verification-Failed { " + task.getException().getMessage() + " }");
                            }

                            // Retry with a growing delay
                            if (exCode == -8 && attempt < maxAttempts) {
                                // The delay grows with the attempt: attempt 0 waits 5000 ms,
                                // attempt 3 waits 20000 ms, and the last retry, scheduled from
                                // attempt 6, waits 35000 ms.
                                int retryDelay = 5000 * (attempt + 1);
                                // The Handler binds to the looper of the thread running this
                                // listener; RetryRunnable later calls requestToken with attempt
                                // plus one.
                                new Handler().postDelayed(new RetryRunnable(this, attempt), retryDelay);
                            }

                            if (AppUtils.isDebugLogEnabled(contextRef.get())) {
                                String startText = "API_Exception=" + task.getException().getMessage();
                            }
                        } else {
                            // Exceptions other than IntegrityServiceException are only reported,
                            // with no stored result and no retry.
                            logException(task.getException().getMessage());
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        logException(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Holds a strong reference to the checker, which stays reachable until the delayed run fires,
     * while its Context is still held only weakly.
     */
    public static class RetryRunnable implements Runnable {
        private final IntegrityChecker integrityChecker;
        private final int attempt;

        public RetryRunnable(IntegrityChecker integrityChecker, int attempt) {
            this.integrityChecker = integrityChecker;
            this.attempt = attempt;
        }

        @Override
        public void run() {
            integrityChecker.requestToken(attempt + 1);
        }
    }

    public final void onResponse(String packageName, String nonce, String response) {
        validateVerdict(response, packageName, nonce);
    }

    /**
     * Passing needs both the echoed package name to equal this app's and the echoed nonce to
     * contain the one sent; a missing field reads as the text null and so fails the match. On a
     * mismatch the appIntegrity, deviceIntegrity and accountDetails verdicts are joined into the
     * stored text. If requestDetails or any of those objects is absent, getJSONObject throws, and
     * the error is only logged, leaving the stored result unchanged.
     */
    public final void validateVerdict(String response, String packageName, String nonce) {
        if (contextRef != null && contextRef.get() != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject jsonObjectReqDetails = jsonObject.getJSONObject("requestDetails");

                String requestPackageName = jsonObjectReqDetails.optString("requestPackageName", "null");
                String nonceStr = jsonObjectReqDetails.optString("nonce", "null");

                String result;
                if (requestPackageName.equals(packageName) && nonceStr.contains(nonce)) {
                    result = "Verification-Passed";
                } else {
                    JSONObject jsonAppIntegrity = jsonObject.getJSONObject("appIntegrity");
                    String appRecognitionVerdict = jsonAppIntegrity.optString("appRecognitionVerdict", "null");

                    JSONObject jsonDeviceIntegrity = jsonObject.getJSONObject("deviceIntegrity");
                    String deviceRecognitionVerdicts = jsonDeviceIntegrity.optString("deviceRecognitionVerdict", "null");

                    JSONObject jsonAppLicense = jsonObject.getJSONObject("accountDetails");
                    // optString without a fallback gives an empty string when the licensing
                    // verdict is absent, unlike the two fields above.
                    String appLicensingVerdicts = jsonAppLicense.optString("appLicensingVerdict");

                    result = "Verification-Failed {App-Recognition:" + appRecognitionVerdict +
                            ", Device-Integrity:" + deviceRecognitionVerdicts +
                            ", App-Licensed:" + appLicensingVerdicts + "}";
                }

                AppPreferences.setIntegrityCheckResult(contextRef.get(), result);

                if (AppUtils.isDebugLogEnabled(contextRef.get())) {
                    String str = "Result=" + result;
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    logException(e.getMessage());
                }
            }
        }
    }

    /**
     * Volley network and HTTP errors are only reported; no result is stored and no retry is made.
     */
    public final void handleError(VolleyError error) {
        if (error != null && error.getMessage() != null) {
            logException(error.getMessage());
        }
    }

    /**
     * Any exception from Crashlytics is swallowed, so reporting does not interrupt the check flow.
     */
    public final void logException(String message) {
        if (contextRef != null && contextRef.get() != null) {
            try {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("IntegrityCheck-Exception:" + message));

                if (AppUtils.isDebugLogEnabled(contextRef.get())) {
                    String str = "IntegrityCheck-Exception:" + message;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fills 32 bytes from SecureRandom, then passes them through a UTF-8 String and back with
     * getBytes; it returns null only on an exception, and requestToken then makes no request.
     */
    public final byte[] generateNonce() {
        try {
            byte[] byteArr = new byte[32];
            new SecureRandom().nextBytes(byteArr);

            return (new String(byteArr, StandardCharsets.UTF_8)).getBytes();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Volley StringRequest that sends the given JSON object as its body with a JSON content type;
     * the listener receives the reply as a plain string.
     */
    public static class IntegrityRequest extends StringRequest {
        private final JSONObject requestBody;
        private final IntegrityChecker integrityChecker;

        public IntegrityRequest(IntegrityChecker integrityChecker, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, JSONObject jsonBody) {
            super(method, url, listener, errorListener);
            this.integrityChecker = integrityChecker;
            this.requestBody = jsonBody;
        }

        @Override
        public Map getHeaders() {
            Map headers = new HashMap();
            headers.put("Content-Type", "application/json");
            return headers;
        }

        @Override
        public byte[] getBody() {
            try {
                return requestBody.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception ignored) {
            }
            return null;
        }
    }
}
