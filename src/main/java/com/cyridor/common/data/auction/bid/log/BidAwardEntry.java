/*
 * Log entry tagged "won" that adds a data string and a sequence number to the message text.
 */
package com.cyridor.common.data.auction.bid.log;

public class BidAwardEntry extends BidMsgEntry {

    public String data;

    public int seq;
}
