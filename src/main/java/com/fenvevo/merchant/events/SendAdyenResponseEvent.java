/*
 * An immutable payment event that carries an Adyen response and an optional signature, together
 * with the RPC event handler it passes to PaymentEvent.
 */
package com.fenvevo.merchant.events;

import androidx.annotation.Nullable;

import com.fenvevo.adyen.AdyenResponse;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

import org.b.AdyenSignature;

public class SendAdyenResponseEvent extends PaymentEvent {
    private final AdyenResponse mAdyenResponse;
    private final AdyenSignature mSignature;

    public SendAdyenResponseEvent(AdyenResponse adyenResponse, @Nullable  AdyenSignature signature, RpcEventProgressHelper.RpcEventHandler eventHandler) {
        super(eventHandler);
        mAdyenResponse = adyenResponse;
        mSignature = signature;
    }

    public AdyenResponse getAdyenResponse() {
        return mAdyenResponse;
    }

    /**
     * May return null, since the constructor accepts a null signature.
     */
    public AdyenSignature getSignature() {
        return mSignature;
    }
}
