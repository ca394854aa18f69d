/*
 * Sends refund-flow analytics events. Every callback passes its fixed event name to track, with no
 * deduplication, so each call produces one event. track attaches the refund session ID and SDK
 * version as properties and sends an APM event with the screen and flow names from refundIds.
 */
package payment.analytics;

import analytics2.AnalyticsEvent2;
import analytics2.AnalyticsTracker;
import device.DeviceInfo;
import json.JsonObject2;

/**
 * Refund events tracker.
 */
public final class RefundTracker implements RefundReporter {
    /**
     * Refund session ID.
     */
    public final String refundSessionId;
    /**
     * Screen/flow data.
     */
    public final RefundIds refundIds;
    /**
     * SDK info.
     */
    public final DeviceInfo sdkInfo;
    /**
     * Event sender.
     */
    public final AnalyticsTracker eventSender;

    /**
     * Create instance.
     *
     * @param refundSessionId Refund session ID
     * @param refundIds       Screen/flow IDs
     * @param sdkInfo         SDK info.
     * @param eventSender     Event sender.
     */
    public RefundTracker(
            final String refundSessionId,
            final RefundIds refundIds,
            final DeviceInfo sdkInfo,
            final AnalyticsTracker eventSender
    ) {
        // All four dependencies are stored as final fields, so every event from one instance
        // shares the same session ID and the same screen and flow names.
        this.refundSessionId = refundSessionId;
        this.refundIds = refundIds;
        this.sdkInfo = sdkInfo;
        this.eventSender = eventSender;
    }

    @Override
    public void viewClientError() {
        track("ViewedClientError");
    }

    @Override
    public void viewSellerDataError() {
        track("ViewedSellerDataError");
    }

    @Override
    public void viewRefundInfo() {
        track("ViewedRefundInfo");
    }

    @Override
    public void viewNetworkError() {
        track("ViewedNetworkError");
    }

    /**
     * The cancellation is tracked under the same screen and flow names as the view events; only
     * the event name sets it apart.
     */
    @Override
    public void cancelRefund() {
        track("CancelledRefund");
    }

    @Override
    public void viewBackendError() {
        track("ViewedBackendError");
    }

    @Override
    public void viewRefund() {
        track("ViewedRefund");
    }

    /**
     * A new property object per event keeps events independent of each other, and the SDK version
     * is fetched from sdkInfo each time.
     */
    public final void track(final String eventName) {
        final JsonObject2 properties = new JsonObject2();
        properties.put("refundSessionId", refundSessionId);
        properties.put("sdkVersionV2", sdkInfo.getSdkVersion());
        eventSender.track(new AnalyticsEvent2(
                "APM",
                refundIds.screenName,
                refundIds.flowName,
                eventName,
                properties
        ));
    }
}
