/*
 * Card reader processors a card-present setup can name, with not_specified, none and other as
 * fallbacks.
 */
package com.cyridor.common.data.payment.cardpresent;

public enum CardReaderProcessor {
    not_specified,
    none,
    other,
    sumup,
    square,
    torlatro

}
