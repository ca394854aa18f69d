package app.common;

import app.codes2.Coded;

/**
 * How a fare on an MI400 receipt was paid, by its code in the receipt's payment field.
 */
public enum PaymentMethod implements Coded {
    PAYMENT_CASH("CA"),
    PAYMENT_CARD("CC"),
    PAYMENT_ACCOUNT("AC"),
    PAYMENT_VOUCHER("VO"),
    PAYMENT_OTHER("OT");

    private final String code;

    PaymentMethod(String code) {
        this.code = code;
    }

    @Override
    public final String getCode() {
        return code;
    }
}
