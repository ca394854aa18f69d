package org.b;

/**
 * Stand-in for the signature type of the Adyen payment library (no registry serves it): the
 * cardholder's signature the library asks for. The code passes it on and reads nothing of it.
 */
public class AdyenSignature {
}
