package com.fenvevo.adyen;

/**
 * Stand-in for the credentials type of the SDK's Adyen payment library (no registry serves it):
 * the merchant's login to that library. The code passes it on and reads nothing of it.
 */
public class AdyenCredentials {
}
