package com.fenvevo.merchant.Models;

/**
 * How the order is paid (card reader, manual entry ...), by the backend's name for it.
 */
public class PaymentMethod {
    private final String mName;

    public PaymentMethod(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
