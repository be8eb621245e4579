// Stands in for the Zendesk Support SDK's RequestUpdates (zendesk.support).
package zendesk.support;

import java.util.Map;

/**
 * The requests that have unread comments, with how many each has.
 */
public class RequestUpdates {
    private final Map<String, Integer> requestUpdates;

    RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = requestUpdates;
    }

    public boolean hasUpdatedRequests() {
        return !requestUpdates.isEmpty();
    }

    public Map<String, Integer> getRequestUpdates() {
        return requestUpdates;
    }
}
