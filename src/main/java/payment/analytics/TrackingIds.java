package payment.analytics;

/**
 * Screen and flow identifiers.
 *
 * @param screenName screen ID.
 * @param flowName   flow name.
 */
public final class TrackingIds {
    /**
     * Screen ID.
     */
    public final String screenName;
    /**
     * Flow name.
     */
    public final String flowName;

    /**
     * Both values are stored as given, without null or empty checks.
     */
    public TrackingIds(final String screenName, final String flowName) {
        this.screenName = screenName;
        this.flowName = flowName;
    }
}
