package netstats;

/**
 * Starts measuring this app's network traffic.
 */
public interface TrafficSampler {
    /**
     * A sample that counts from now on.
     */
    TrafficSample newSample();
}
