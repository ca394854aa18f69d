/*
 * Lifecycle stages of an auction; a new AuctionState begins at NOT_STARTED.
 */
package com.cyridor.common.data.auction;

public enum AuctionStage {

    NOT_STARTED,

    OPEN,
    CLOSED,
    CANCELLED,

    AWARDED,
    NO_WINNER,
}
