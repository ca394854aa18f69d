/*
 * Form for monetary bids: a currency, an allowed range from 0 to 10000000, a direction that
 * defaults to UP and an increment of 1000. Any of these can be overridden.
 */
package com.cyridor.common.data.auction.bid.offer.form;

public class MonetaryOfferForm extends OfferForm {

    public String currency = "XXX";

    public Range range = new Range();

    public Direction direction = Direction.UP;

    public long increment = 1000L;

    public String source = null;

    public static class Range {

        public long min = 0L;

        public long max = 10000000L;
    }

    public enum Direction {

        UP, DOWN
    }
}
