/*
 * Sends info-screen analytics events. Each callback passes a fixed event name to track, which
 * attaches the payment session ID and SDK version as properties and sends an APM event with the
 * screen and flow names from infoScreenIds.
 */
package payment.analytics;

import analytics2.AnalyticsEvent2;
import analytics2.AnalyticsTracker;
import device.DeviceInfo;
import json.JsonObject2;

/**
 * Info screen event tracker.
 */
public final class InfoScreenTracker implements PaymentInfoAnalyticsReporter {
    /**
     * Payment session ID.
     */
    public final String paymentSessionId;
    /**
     * Screen and flow data.
     */
    public final InfoScreenIds infoScreenIds;
    /**
     * SDK info.
     */
    public final DeviceInfo sdkInfo;
    /**
     * Analytics tracker.
     */
    public final AnalyticsTracker eventSender;

    /**
     * Create instance.
     *
     * @param sessionId     Payment session ID.
     * @param infoScreenIds Screen/flow identifiers.
     * @param sdkInfo       SDK data.
     * @param eventSender   Event sender.
     */
    public InfoScreenTracker(
            final String sessionId,
            final InfoScreenIds infoScreenIds,
            final DeviceInfo sdkInfo,
            final AnalyticsTracker eventSender
    ) {
        // The constructor's sessionId becomes the payment session ID that track attaches to every
        // event from this instance.
        this.paymentSessionId = sessionId;
        this.infoScreenIds = infoScreenIds;
        this.sdkInfo = sdkInfo;
        this.eventSender = eventSender;
    }

    @Override
    public void onViewed() {
        track("ClickedInfoScreenPaymentTerms");
    }

    @Override
    public void onAccepted() {
        track("ClickedInfoScreenReadMore");
    }

    @Override
    public void onClosed() {
        track("ClickedInfoScreenGeneralTerms");
    }

    @Override
    public void onError() {
        track("ClickedInfoScreenPrivacyPolicy");
    }

    /**
     * A new property object is built on every call, so no state is kept between events and each
     * callback sends exactly one event every time it is invoked, with no deduplication.
     */
    public final void track(final String eventName) {
        final JsonObject2 properties = new JsonObject2();
        properties.put("paymentSessionId", paymentSessionId);
        properties.put("sdkVersionV2", sdkInfo.getSdkVersion());
        eventSender.track(new AnalyticsEvent2(
                "APM",
                infoScreenIds.screenName,
                infoScreenIds.flowName,
                eventName,
                properties
        ));
    }
}
