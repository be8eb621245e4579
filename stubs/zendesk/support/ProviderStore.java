// Stands in for the Zendesk Support SDK's ProviderStore (zendesk.support).
package zendesk.support;

/**
 * Holds the SDK's providers.
 */
public class ProviderStore {
    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
