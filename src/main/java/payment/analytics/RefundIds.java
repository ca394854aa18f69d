package payment.analytics;

/**
 * Refund screen and flow data.
 *
 * @param screenName Screen ID
 * @param flowName   Flow name
 */
public final class RefundIds {
    /**
     * Screen ID.
     */
    public final String screenName;
    /**
     * Flow name.
     */
    public final String flowName;

    /**
     * Create instance.
     *
     * @param screenName Screen ID
     * @param flowName   Flow name
     */
    public RefundIds(final String screenName, final String flowName) {
        // Stored as given; RefundTracker sends them as the screen and flow name of every refund
        // event.
        this.screenName = screenName;
        this.flowName = flowName;
    }
}
