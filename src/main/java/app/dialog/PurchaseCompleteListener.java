/*
 * Continues an invite once Firebase's ID-token task completes. On success it reads the invite URL
 * from the "servers" preferences, falling back to the string resource, and posts an InviteRequest
 * that carries the token task on a private queue. ResponseListener or ErrorListener then finishes
 * the flow. A failed token task only closes the loading dialog.
 */
package app.dialog;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.res.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class PurchaseCompleteListener implements OnCompleteListener {
    /**
     * Public so the request and both of its listeners can reach the dialogs, the context, the
     * address and the body.
     */
    public final FamilyInviteDialog inviteDialog;
    public final LoadingDialog loading;
    public final Context context;
    public final String email;
    public final String body;

    public PurchaseCompleteListener(FamilyInviteDialog inviteDialog, LoadingDialog loading, Context context, String email, String body) {
        this.inviteDialog = inviteDialog;
        this.loading = loading;
        this.context = context;
        this.email = email;
        this.body = body;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            String url = context.getSharedPreferences("servers", Context.MODE_PRIVATE).getString("family_invite_url", context.getString(R.string.family_invite_url));

            // Method 1 is Volley's POST.
            InviteRequest jsonRequest = new InviteRequest(this, 1, url, new ResponseListener(this), new ErrorListener(this), task);

            // A new request queue is created for each invite and stopped once its request finishes.
            final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // Registered before the request is added, so the end of this single request stops the
            // queue's dispatcher threads.
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    queue.stop();
                }
            });
            queue.start();
            // Volley's arguments are an initial timeout of 0 ms, at most one retry and a backoff
            // multiplier of 1.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

            queue.add(jsonRequest);
        } else {
            loading.dismiss();
        }
    }
}
