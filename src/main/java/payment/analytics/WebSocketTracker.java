/*
 * Times a WebSocket connection for analytics. onCompleted records the start time from the clock;
 * onStarted, onFailure and onCancelled then each send a timed event spanning that start to the
 * current time, with a success or failure outcome. Until onCompleted has run, startTime is null
 * and the three reporting methods send nothing.
 */
package payment.analytics;

import analytics2.AnalyticsTracker;
import analytics2.Connection;
import analytics2.Outcome;
import analytics2.TimedEvent;
import device.Clock;
import qrc.transaction.CancelReason;

/**
 * WebSocket analytics handler.
 */
public final class WebSocketTracker implements HerdAnalyticsReporter {
    /**
     * Event sender.
     */
    public final AnalyticsTracker eventSender;
    /**
     * Clock.
     */
    public final Clock clock;
    /**
     * Web socket start time.
     */
    public Long startTime;
    /**
     * Connection details.
     */
    public final Connection.Endpoint connection;

    /**
     * Create instance.
     *
     * @param eventSender     Event sender.
     * @param clock           Clock.
     * @param host Endpoint identifier.
     */
    public WebSocketTracker(
            final String host,
            final AnalyticsTracker eventSender,
            final Clock clock
    ) {
        this.eventSender = eventSender;
        this.clock = clock;
        connection = new Connection.Endpoint(host);
    }

    @Override
    public void onFailure(final String reason) {
        final Long start;
        // startTime is read into a local once, so the null check and the value passed to the event
        // come from the same read. The start is not cleared afterwards, so a later report measures
        // from the same start.
        if ((start = startTime) != null) {
            // The failure reason is wrapped as websocketError<reason>; for example, the reason
            // timeout gives websocketError<timeout>.
            eventSender.track(new TimedEvent(connection, start, clock.getCurrentTimeMillis(),
                    new Outcome.Failure("websocketError<" + reason + ">")));
        }
    }

    @Override
    public void onCompleted() {
        startTime = clock.getCurrentTimeMillis();
    }

    @Override
    public void onCancelled(final CancelReason reason) {
        final Long start;
        if ((start = startTime) != null) {
            // The failure text is the name CancelReasonNames gives the cancel reason.
            eventSender.track(new TimedEvent(connection, start, clock.getCurrentTimeMillis(),
                    new Outcome.Failure(CancelReasonNames.cancelReasonName(reason))));
        }
    }

    @Override
    public void onStarted() {
        final Long start;
        if ((start = startTime) != null) {
            eventSender.track(new TimedEvent(connection, start, clock.getCurrentTimeMillis(), Outcome.Success.INSTANCE));
        }
    }
}
