/*
 * Extra options for card-present payments, naming the reader processor, which defaults to
 * not_specified.
 */
package com.cyridor.common.data.payment.cardpresent;

public class CardPresentOptionsExtra {
    public CardReaderProcessor processor = CardReaderProcessor.not_specified;
}
