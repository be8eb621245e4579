// Stands in for the Zendesk Support SDK's RequestProvider (zendesk.support): the device's support
// requests, kept in memory, with the number of comments each has and how many were read.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ZendeskCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's support requests. receiveReply is the stand-in's input: an agent answered a
 * request on the server.
 */
public class RequestProvider {
    private final Map<String, Integer> commentCounts = new LinkedHashMap<>();
    private final Map<String, Integer> readCounts = new HashMap<>();

    public synchronized void receiveReply(String requestId) {
        Integer count = commentCounts.get(requestId);
        commentCounts.put(requestId, count == null ? 1 : count + 1);
    }

    /** Answers, on the main thread, the requests with comments not yet read and how many. */
    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        Map<String, Integer> updates = new LinkedHashMap<>();
        synchronized (this) {
            for (Map.Entry<String, Integer> request : commentCounts.entrySet()) {
                Integer read = readCounts.get(request.getKey());
                int unread = request.getValue() - (read == null ? 0 : read);
                if (unread > 0) {
                    updates.put(request.getKey(), unread);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new RequestUpdates(updates)));
    }

    public synchronized void markRequestAsRead(String requestId, int commentCount) {
        if (requestId != null) {
            readCounts.put(requestId, commentCount);
        }
    }
}
