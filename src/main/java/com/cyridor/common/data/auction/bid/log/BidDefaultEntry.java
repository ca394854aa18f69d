/*
 * Log entry tagged "def" that records a data string and a reject category; the category starts as
 * NOT_SET.
 */
package com.cyridor.common.data.auction.bid.log;

import com.cyridor.common.data.auction.bid.BidRejectInfo;

public class BidDefaultEntry extends BidMsgEntry {

    public String data;

    public BidRejectInfo.BidRejectCategory cat;

    public BidDefaultEntry() {

        cat = BidRejectInfo.BidRejectCategory.NOT_SET;
    }

    public class Data {

    }
}
