/*
 * Connection statistics with separate mail and datagram blocks, both null until assigned. Each
 * block holds a queued count, a "last" record of timestamps and round-trip, and running totals of
 * sent, acks and round-trip, all starting at zero.
 */
package com.cyridor.common.data.user.connection;

public class MessageStats {
    public DatagramStats mail;
    public DatagramStats datagram;

    public static class DatagramStats
    {
        public int queued = 0;
        public DatagramStatsLast last = new DatagramStatsLast();
        public DatagramStatsTotal total = new DatagramStatsTotal();
    }

    public static class DatagramStatsTotal
    {
        public long sent =0;
        public long acks =0;
        public long roundtrip =0;
    }

    public static class DatagramStatsLast
    {
        public long queued_ts = 0;
        public long ack_ts = 0;
        public long sent_ts = 0;
        public long roundtrip = 0;
    }


}
