package payment.analytics;

/**
 * Screen identifiers used in info screen analytics events.
 *
 * @param screenName screen ID to use in analytics events.
 * @param flowName   flow name to use in analytics events.
 */
public final class InfoScreenIds {
    /**
     * Screen ID.
     */
    public final String screenName;
    /**
     * Flow name.
     */
    public final String flowName;

    /**
     * Stored as given; InfoScreenTracker sends these as the screen and flow names of every event.
     */
    public InfoScreenIds(final String screenName, final String flowName) {
        this.screenName = screenName;
        this.flowName = flowName;
    }
}
