package com.fenvevo.merchant.Models;

/**
 * The payment the backend made of the order: its transaction code.
 */
public class Transaction {
    private final String mTransactionCode;

    public Transaction(String transactionCode) {
        mTransactionCode = transactionCode;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }
}
