package netstats;

/**
 * The network traffic since a sample was taken.
 */
public interface TrafficSample {
    long getTxBytes();

    long getRxBytes();

    long getElapsedMillis();
}
