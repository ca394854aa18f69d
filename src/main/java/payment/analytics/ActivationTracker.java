/*
 * Turns activation-screen user actions into analytics events, each sent through trackEvent with
 * the activation session ID, the SDK version and the screen and flow names from screenFlowIds.
 * View events and the carousel scroll start are deduplicated by recording their names in
 * sentEvents, so repeated calls send only the first. Clicks, toggles and errors are sent on every
 * call.
 */
package payment.analytics;

import analytics2.AnalyticsEvent2;
import analytics2.AnalyticsTracker;
import device.DeviceInfo;
import json.JsonObject2;
import java.util.LinkedHashSet;
import java.util.Set;
import qrc.activation.FailureReason2;

/**
 * Activation event tracker.
 */
public final class ActivationTracker implements ActivationReporter {
    /**
     * Activation session ID.
     */
    public final String sessionId;
    /**
     * Session screen and flow data.
     */
    public final ScreenFlowIds screenFlowIds;
    /**
     * SDK info.
     */
    public final DeviceInfo sdkInfo;
    /**
     * Event sender.
     */
    public final AnalyticsTracker eventSender;
    /**
     * Set of already sent event names.
     */
    public final Set<String> sentEvents;

    /**
     * Create instance.
     *
     * @param sessionId     Activation session ID.
     * @param screenFlowIds Screen/flow data.
     * @param sdkInfo       SDK info.
     * @param eventSender   Event sender.
     */
    public ActivationTracker(
            final String sessionId,
            final ScreenFlowIds screenFlowIds,
            final DeviceInfo sdkInfo,
            final AnalyticsTracker eventSender
    ) {
        this.sessionId = sessionId;
        this.screenFlowIds = screenFlowIds;
        this.sdkInfo = sdkInfo;
        this.eventSender = eventSender;
        // The set starts empty, so the first call of each deduplicated view method always sends
        // its event.
        sentEvents = new LinkedHashSet<>();
    }

    @Override
    public void clickPaymentTerms() {
        trackEvent("ClickedActivationPaymentTerms");
    }

    @Override
    public void clickReadMore() {
        trackEvent("ClickedActivationReadMore");
    }

    @Override
    public void clickGeneralTerms() {
        trackEvent("ClickedActivationGeneralTerms");
    }

    @Override
    public void clickPrivacyPolicy() {
        trackEvent("ClickedActivationPrivacyPolicy");
    }

    @Override
    public void viewActivationScreen() {
        // Set.add returns false when the name is already present, so a second call sends nothing;
        // the name is recorded before trackEvent runs, so if sending throws the event still counts
        // as sent.
        if (sentEvents.add("ViewedActivationScreen")) {
            trackEvent("ViewedActivationScreen");
        }
    }

    @Override
    public void viewActivationDetails() {
        if (sentEvents.add("ViewedActivationDetails")) {
            trackEvent("ViewedActivationDetails");
        }
    }

    @Override
    public void viewFeatureNotEnabled() {
        if (sentEvents.add("ViewedFeatureNotEnabled")) {
            trackEvent("ViewedFeatureNotEnabled");
        }
    }

    @Override
    public void startCarouselScrolling() {
        if (sentEvents.add("StartedActivationCarouselScrolling")) {
            trackEvent("StartedActivationCarouselScrolling");
        }
    }

    @Override
    public void clickActivateButton() {
        trackEvent("ClickedActivateButton");
    }

    @Override
    public void viewCarouselLastPage() {
        if (sentEvents.add("ViewedActivationCarouselLastPage")) {
            trackEvent("ViewedActivationCarouselLastPage");
        }
    }

    @Override
    public void viewActivationCompleted() {
        if (sentEvents.add("ViewedActivationCompleted")) {
            trackEvent("ViewedActivationCompleted");
        }
    }

    @Override
    public void trackToggle(final boolean on) {
        // Both toggle states use this one method: true sends ToggledOn, false sends ToggledOff,
        // with no deduplication.
        trackEvent(on ? "ToggledOn" : "ToggledOff");
    }

    @Override
    public void trackError(final FailureReason2 error) {
        // The event name is derived from the failure reason by ActivationErrorNames, and errors
        // are sent every time they occur.
        trackEvent(ActivationErrorNames.errorEventName(error));
    }

    public final void trackEvent(final String eventName) {
        // A new property object is built for each event, so properties never carry over from one
        // event to the next; every event uses the category APM.
        final JsonObject2 properties = new JsonObject2();
        properties.put("activationSessionId", sessionId);
        // The SDK version is read from sdkInfo on each event rather than cached in a field.
        properties.put("sdkVersionV2", sdkInfo.getSdkVersion());
        eventSender.track(new AnalyticsEvent2(
                "APM",
                screenFlowIds.screenName,
                screenFlowIds.flowName,
                eventName,
                properties
        ));
    }
}
