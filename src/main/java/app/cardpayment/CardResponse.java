/*
 * Immutable session value carrying a label, byte-array payloads, an entry mode and an API client;
 * withContext yields a new instance rather than changing this one.
 */
package app.cardpayment;

import app.remote.ApiClient;

import java.util.List;

public final class CardResponse extends PaymentSession {

    public final String label;
    public final List<byte[]> payloads;
    public final CardEntryMode state;
    public final ApiClient context;

    public CardResponse(String label, List<byte[]> payloads, CardEntryMode method, ApiClient apiClient) {
        this.label = label;
        this.payloads = payloads;
        this.state = method;
        this.context = apiClient;
    }

    /**
     * Returns the label; the field named context is the ApiClient returned by getNetworkClient.
     */
    @Override
    public String getContext() {
        return label;
    }

    @Override
    public List<byte[]> getDescriptors() {
        return payloads;
    }

    @Override
    public CardEntryMode getMethod() {
        return state;
    }

    @Override
    public ApiClient getNetworkClient() {
        return context;
    }

    @Override
    public PaymentSession withContext(String contextText) {
        // Only the label changes; the payload list reference is shared with the original.
        return new CardResponse(contextText, payloads, state, context);
    }
}
