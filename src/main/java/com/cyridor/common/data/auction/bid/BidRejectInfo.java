/*
 * Explains why a bid was refused: one primary reason plus any number of secondary reasons, each
 * made of a category, a message and a detail.
 */
package com.cyridor.common.data.auction.bid;

import java.util.ArrayList;
import java.util.List;

public class BidRejectInfo {

    public BidRejectReason primary;

    public List<BidRejectReason> secondary;

    /**
     * Fills both fields up front, so callers can set the primary reason and append secondary ones
     * without null checks.
     */
    public BidRejectInfo() {

        primary = new BidRejectReason();

        secondary = new ArrayList<>();
    }

    public static class BidRejectReason {

        public BidRejectCategory category;

        public String message;

        public String detail;

        /**
         * NOT_SET rather than null marks a reason whose category was never chosen.
         */
        public BidRejectReason() {

            category = BidRejectCategory.NOT_SET;
        }
    }

    public enum BidRejectCategory {

        UNKNOWN,
        NOT_SET,
        OFFER_TOO_LOW,
        OFFER_TOO_HIGH,
        NOT_ELEGIBLE,
        AUCTION_CLOSED,
        CANT_COLLECT,
        TOO_FAR_AWAY,
        CANT_HANDLE_LOT,
        FORM,
        BIDDER_MISSING,
        INSUFFICIENT_FUNDS,
        NO_BANK_ACCOUNT,
        CURRENCY_MISMATCH
    }
}
