// Stands in for the Zendesk Support SDK's request screen (zendesk.support.request.RequestActivity):
// a plain screen naming the request it shows.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows one support request, opened with builder().withRequestId(id).show(context).
 */
public class RequestActivity extends Activity {
    public static final String EXTRA_REQUEST_ID = "zendesk_request_id";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Support request " + getIntent().getStringExtra(EXTRA_REQUEST_ID));
        setContentView(text);
    }

    public static class Builder {
        private String requestId;

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, RequestActivity.class).putExtra(EXTRA_REQUEST_ID, requestId));
        }
    }
}
