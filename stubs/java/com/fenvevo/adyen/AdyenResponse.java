package com.fenvevo.adyen;

/**
 * Stand-in for the response type of the SDK's Adyen payment library (no registry serves it): the
 * library's answer to a payment. The code passes it on and reads nothing of it.
 */
public class AdyenResponse {
}
