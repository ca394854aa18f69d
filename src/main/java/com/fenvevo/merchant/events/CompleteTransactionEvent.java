package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.TransactionStatus;

/**
 * A payment came to its end: the transaction's id, its status and the gateway's words on it.
 */
public class CompleteTransactionEvent {
    private final String mTransactionId;
    private final TransactionStatus mStatus;
    private final String mResultString;

    public CompleteTransactionEvent(String transactionId, TransactionStatus status) {
        this(transactionId, status, null);
    }

    public CompleteTransactionEvent(String transactionId, TransactionStatus status, String resultString) {
        mTransactionId = transactionId;
        mStatus = status;
        mResultString = resultString;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public String getResultString() {
        return mResultString;
    }
}
