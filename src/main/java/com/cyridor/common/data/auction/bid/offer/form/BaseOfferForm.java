/*
 * Offer form tagged "base" that adds nothing to its parent.
 */
package com.cyridor.common.data.auction.bid.offer.form;

public class BaseOfferForm extends OfferForm {

}
