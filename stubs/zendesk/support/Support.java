// Stands in for the Zendesk Support SDK (zendesk.support, not served by any registry): support
// requests are kept in memory for the run.
package zendesk.support;

/**
 * The SDK's entry point; its providers are ready at once.
 */
public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();

    public ProviderStore provider() {
        return providerStore;
    }
}
