/*
 * Gives each payment method a fixed integer code, with int constants mirroring those codes for
 * switch labels, and a static lookup that turns a stored code back into the enum.
 */
package com.cyridor.common.data.payment;

import java.util.HashMap;

public enum PaymentType {
    not_specified(-1),
    cash(0),
    card_present(5),
    billed(10),
    app_cardpay(20),
    voucher(30),
    eticket(31),
    pre_paid(32),
    bank_transfer(33),
    swish(34),
    custom_external(35),
    not_settled(999),

    // the following are internal meta types
    total(10001,true)
    ;

    static public final int NOT_SPECIFIED = -1;

    static public final int CASH = 0;
    static public final int CARD_PRESENT = 5;
    static public final int BILLED = 10;
    static public final int APP_CARDPAY = 20;
    static public final int VOUCHER = 30;
    static public final int ETICKET = 31;
    static public final int PRE_PAID = 32;
    static public final int BANK_TRANSFER = 33;
    static public final int CUSTOM_EXTERNAL = 35;
    static public final int NOT_SETTLED = 999;


    public final int code;
    public final boolean meta;

    /**
     * Filled from values() once the enum constants exist; codes must stay unique or a later
     * constant overwrites an earlier one here.
     */
    static HashMap<Integer, PaymentType> typeCodes = new HashMap<Integer, PaymentType>();

    static {
        for(PaymentType p: PaymentType.values()) {
            typeCodes.put(p.code, p);
        }
    }

    PaymentType(int code) {
        this.code = code;
        meta = false;
    }
    PaymentType(int code, boolean meta) {
        this.code = code;
        this.meta = meta;
    }

    /**
     * Unknown codes fall back to not_specified, e.g. 34 gives swish but 7 gives not_specified.
     */
    static public PaymentType fromCode(int code) {
        PaymentType result = typeCodes.get(code);
        return result!=null ? result : not_specified;
    }


}
