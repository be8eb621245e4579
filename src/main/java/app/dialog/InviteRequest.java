/*
 * Volley string request that sends a family invite. The body is the JSON text held by the
 * PurchaseCompleteListener, encoded as UTF-8 and sent with a JSON content type. Each call to
 * getHeaders adds a bearer Authorization header built from the Firebase ID token in the completed
 * task.
 */
package app.dialog;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class InviteRequest extends StringRequest {
    private final PurchaseCompleteListener purchase;
    private final Task task;

    public InviteRequest(
            PurchaseCompleteListener purchase,
            int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener, Task task) {
        super(method, url, responseListener, errorListener);

        this.purchase = purchase;
        this.task = task;
    }

    @Override
    public byte[] getBody() {
        return purchase.body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map getHeaders() {
        Map<String, String> params = new HashMap<>();

        // The task must have completed successfully, as PurchaseCompleteListener checks first;
        // getResult throws on a failed task.
        GetTokenResult token = (GetTokenResult) task.getResult();
        params.put("Authorization", "Bearer " + token.getToken());

        return params;
    }
}
