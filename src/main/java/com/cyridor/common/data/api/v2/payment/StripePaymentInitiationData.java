/*
 * Stripe variant of the payment payload, tagged "stripe", which adds a client secret and a public
 * key.
 */
package com.cyridor.common.data.api.v2.payment;

public class StripePaymentInitiationData extends PaymentInitiationData {

    public String client_secret;

    public String public_key;
}
