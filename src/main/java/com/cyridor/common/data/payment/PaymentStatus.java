/*
 * Lists the states a payment moves through, from initiation to capture or failure.
 */
package com.cyridor.common.data.payment;

public enum PaymentStatus {
    INITIATED,
    REQUESTED,
    CANCELLED,
    AUTHORIZED,
    PARTIALLY_CAPTURED,
    CAPTURED,
    FAILED
}
