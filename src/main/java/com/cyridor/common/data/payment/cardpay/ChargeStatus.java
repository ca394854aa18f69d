/*
 * Tracks a card charge through numbered states; the numbers group the states so failure is one
 * numeric range, and fromCode restores a state from its stored number.
 */
package com.cyridor.common.data.payment.cardpay;

import java.util.HashMap;

public enum ChargeStatus {
    NOT_SET(0),
    INITIAL(1),
    REQUESTED(2),
    CLIENT_APPROVED(5),
    TRANSACTION_INITIATED(6),
    AUTHORIZED(8),
    CLIENT_CANCEL(21),
    POINT_OF_SALE_CANCEL(22),
    FAILED(101),
    INTERNAL_ERROR(102),
    NO_VALID_CARD(103),
    TIMEOUT(104);

    static HashMap<Integer,ChargeStatus> codeMap = new HashMap<Integer,ChargeStatus>();
    static {
        for(ChargeStatus s: ChargeStatus.values()) {
            codeMap.put(s.code, s);
        }
    }

    final int code;

    ChargeStatus(int code) {
        this.code=code;
    }

    static public ChargeStatus fromCode(int code) {
        ChargeStatus s = codeMap.get(code);
        return s!=null ? s : NOT_SET;
    }

    /**
     * Closed means AUTHORIZED or any failed state; NOT_SET and the four processing states are
     * open.
     */
    public boolean isClosed() {
        return this==AUTHORIZED || isFailed();
    }

    /**
     * Relies on code order: every code from 21 to 104 counts as failed, e.g. 22
     * (POINT_OF_SALE_CANCEL) does and 8 does not.
     */
    public boolean isFailed() {
        return code >= CLIENT_CANCEL.code && code <=TIMEOUT.code;
    }

    public boolean isProcessing() {
        switch(this) {
            case INITIAL:
            case REQUESTED:
            case CLIENT_APPROVED:
            case TRANSACTION_INITIATED:
                return true;
            default:
                return false;
        }
    }
}
