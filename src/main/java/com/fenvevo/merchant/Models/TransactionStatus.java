package com.fenvevo.merchant.Models;

/**
 * A payment's status with the code the backend gives it.
 */
public enum TransactionStatus {
    PENDING(0),
    SUCCESSFUL(1),
    FAILED(2),
    CANCELLED(3);

    private final int mCode;

    TransactionStatus(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
