package payment.analytics;

/**
 * Screen and flow data used in activation analytics events.
 *
 * @param screenName Screen ID.
 * @param flowName   Flow name.
 */
public final class ScreenFlowIds {
    /**
     * Screen ID.
     */
    public final String screenName;
    /**
     * Flow name.
     */
    public final String flowName;

    /**
     * Both values are stored as given without null checks and sent with every event.
     */
    public ScreenFlowIds(final String screenName, final String flowName) {
        this.screenName = screenName;
        this.flowName = flowName;
    }
}
