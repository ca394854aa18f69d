/*
 * Log entry tagged "msg" that carries free text; the default and award entries extend it.
 */
package com.cyridor.common.data.auction.bid.log;

public class BidMsgEntry extends BidLogEntry {

    public String msg;
}
