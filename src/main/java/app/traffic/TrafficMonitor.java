/*
 * Measures this app's network traffic per sample. Each TrafficSnapshot records the uid's byte and
 * packet counters and the wall-clock time when it is created. Its getters return how far the
 * current counters and clock have moved since that baseline, and newSample starts a fresh
 * baseline.
 */
package app.traffic;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;

import netstats.TrafficSample;
import netstats.TrafficSampler;

@TargetApi(Build.VERSION_CODES.FROYO)
public class TrafficMonitor implements TrafficSampler {

    /**
     * The process uid is read once when the class loads, so every snapshot measures this same app.
     */
    final static int uid = android.os.Process.myUid();

    public static class TrafficSnapshot implements TrafficSample {

        final long rxBytes, txBytes, rxPackets, txPackets;
        final long startTime;
        public TrafficSnapshot() {
            rxBytes = TrafficStats.getUidRxBytes(uid);
            txBytes = TrafficStats.getUidTxBytes(uid);
            startTime = System.currentTimeMillis();
            rxPackets = TrafficStats.getUidRxPackets(uid);
            txPackets = TrafficStats.getUidTxPackets(uid);
        }

        @Override
        public long getTxBytes() {
            // Computed against the live counter on each call, so repeated calls return growing
            // values as traffic continues.
            return TrafficStats.getUidTxBytes(uid) - txBytes;
        }

        @Override
        public long getElapsedMillis() {
            return System.currentTimeMillis() - startTime;
        }

        @Override
        public long getRxBytes() {
            return TrafficStats.getUidRxBytes(uid) - rxBytes;
        }
    }

    @Override
    public TrafficSample newSample() {
        return new TrafficSnapshot();
    }


}
