package com.cyridor.common.data.payment;

/**
 * The extra of the card-present payment setting; processor names the card reader provider
 * (see cardpresent.CardReaderProcessor), null when none is set.
 */
public class CardPresentExtra {
    public String processor;
}
