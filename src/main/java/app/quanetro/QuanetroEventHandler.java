/*
 * Handles meter messages only while the driver status is 1, and only METER_STATUS messages. Each
 * status is compared with previousState, so the first message after start only records a baseline.
 * A switch into HIRED either advances an active job or creates one according to the resolved
 * StartEvent. Other statuses create a job only after the event persists past 5 s, timed in
 * recentEvents. VACANT can auto-finish payment and move a freshly queued hailed stop, with
 * lastMeterTime spacing the payment finishes.
 */
package app.quanetro;

import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.driver.app.DriverApp;

import app.location.Message2;
import app.location.MeterStatus;
import app.location.MeterStatusMessage;

import app.serialize.JsonMapper;

import app.dispatch3.HailedJob;
import app.dispatch3.Job;
import app.dispatch3.VehicleStatus;

import app.jobs.JobController;

import app.rentenex.ConnectedQuanetro;

import com.cyridor.taximeterconnection.quanetro.QuaneTro;

import json.JsonObject2;

import java.util.HashMap;

/**
 * Turns quanetro status changes into job actions. Going to HIRED starts or creates a job; going
 * back to VACANT can finish payment.
 */
public class QuanetroEventHandler implements QuaneTro.DataListener {
    /**
     * Time of the last auto payment finish, used to keep repeated VACANT messages at least 5 s
     * apart.
     */
    long lastMeterTime = 0;
    /**
     * Set when createJobIfIdle sends a job state; the next VACANT consumes it to act on the queued
     * stop.
     */
    boolean hailPending = false;

    /**
     * First time each StartEvent was seen, read and reset by eventDuration.
     */
    HashMap<ConnectedQuanetro.StartEvent, Long> recentEvents = new HashMap<ConnectedQuanetro.StartEvent, Long>();

    final DriverApp app;
    private final ConnectedQuanetro.StartEventResolver listener;
    final JobController jobs;

    public QuanetroEventHandler(ConnectedQuanetro.StartEventResolver listener, DriverApp app) {
        this.listener = listener;
        this.app = app;
        this.jobs = app.getJobController();
    }

    private void createJobIfIdle() {
        if (this.jobs.getActiveJob() != null || this.jobs.getPendingAction() != 0) {
            // job action is already in progress don't queue duplicate hails
            return;
        }

        this.jobs.sendJobState(System.currentTimeMillis(), 3600, true);
        this.hailPending = true;
    }

    private void createStreetPickJob() {
        if (this.jobs.getActiveJob() != null || this.jobs.getPendingAction() != 0) {
            return;
        }

        // Job creation can finish after a geocode callback, so idleness is checked again before
        // starting the job.
        new JobCreator(app, new JobCreator.JobCreatedListener() {
            @Override
            public void onJobCreated(HailedJob job) {
                if (QuanetroEventHandler.this.jobs.getActiveJob() == null && QuanetroEventHandler.this.jobs.getPendingAction() == 0) {
                    QuanetroEventHandler.this.jobs.startJob(job, null);
                }
            }
        }).createJobFromLocation();
    }

    private MeterStatus.MeterState previousState;

    @Override
    public void onMeterData(Message2 msg) {
        // Ignored messages also leave previousState unchanged.
        if (jobs.getDriverStatus() != 1) {
            return;
        }

        // check if the event has any effect
        if (!msg.getType().equals(Message2.MessageType.METER_STATUS)) {
            return;
        }

        MeterStatus.MeterState status = ((MeterStatusMessage) msg).getStatus().getStatus();

        if (previousState != null) {
            ConnectedQuanetro.StartEvent event = this.listener.resolve(status);

            if (status == MeterStatus.MeterState.HIRED && previousState != MeterStatus.MeterState.HIRED) {
                // job was started. create a new job if needed
                Job active = jobs.getActiveJob();
                // An active job below state 3 is moved to state 3 and marked as started by the
                // external meter. Otherwise a job is created for GO_AWAY or STREET_PICK; other
                // events do nothing.
                if (active != null && active.state.state < 3) {
                    jobs.setJobModeNoLocation(active.jobId, 3, JobController.MeterStartMode.EXTERNAL_QUANETRO);
                } else {
                    switch (event) {
                        case GO_AWAY:
                            createJobIfIdle();
                            break;
                        case STREET_PICK:
                            createStreetPickJob();
                            break;
                    }
                }

                // Clears the timer so the next occurrence of this event starts timing from
                // scratch.
                forgetEvent(event);

            } else {
                // Outside a HIRED transition, an event must persist past 5 s. Example: the first
                // sighting at t=0 records the time and returns 0. At t=6000 ms it returns 6000,
                // which exceeds 5000, so a job is created and the timer is forgotten.
                switch (event) {
                    case GO_AWAY:
                        // GO_AWAY does nothing while the vehicle status is 3.
                        if (3 != jobs.getVehicleStatus()) {
                            if (eventDuration(event) > 5000) {
                                createJobIfIdle();
                                forgetEvent(event);
                            }
                        }
                        break;
                    case STREET_PICK:
                        if (jobs.getActiveJob() == null) {
                            if (eventDuration(event) > 5000) {
                                createStreetPickJob();
                                forgetEvent(event);
                            }
                        }
                        break;

                }
            }
        }

        if (previousState != null) {
            if (status == MeterStatus.MeterState.VACANT) {
                // meter is now clear

                HailedJob hailed = jobs.getActiveJob();
                if (hailed != null && hailed.state.state == 3) {
                    // finish payment if the meter has been actually stopped , or is not card payment
                    boolean autoEndPayment = previousState != MeterStatus.MeterState.VACANT;

                    // On a repeated VACANT with non-card payment, payment ends once more than 5 s
                    // have passed since the last finish, unless the fare quote is type 1 (fixed).
                    if (!autoEndPayment && !app.getPaymentManager().isCardPayment()) {
                        if (System.currentTimeMillis() - lastMeterTime > 5000) {
                            JsonObject2 fare = hailed.getExtra().getFare();
                            boolean fixedFare = false;

                            if (fare != null) {
                                FareQuote quote = JsonMapper.fromJsonNode(fare, FareQuote.class);
                                if (quote.type == 1) {
                                    fixedFare = true;
                                }
                            }

                            if (!fixedFare) {
                                autoEndPayment = true;
                            }
                        }
                    }

                    if (autoEndPayment) {
                        try {
                            // Stamped before the call, so a throw still spaces the next attempt by
                            // 5 s.
                            lastMeterTime = System.currentTimeMillis();
                            app.getJobController().finishJobPayment(null, hailed.jobId, true);
                        } catch (JobController.JobStateException e) {
                            e.printStackTrace();
                        }
                    }
                }

                VehicleStatus vstatus = jobs.getJobQueue();
                // Only when a hail was sent and the queue's first entry has type 2, read as a stop
                // entry. That stop gets vehicle status 2. hailPending is cleared on every VACANT
                // either way.
                if (hailPending && !vstatus.entries.isEmpty() && vstatus.entries.get(0).type == 2) {
                    // this is a hailed job, just queued
                    VehicleStatus.StopEntry stop = (VehicleStatus.StopEntry) vstatus.entries.get(0);
                    jobs.changeVehicleStatus(stop.stopId, 2);
                }
                hailPending = false;
            }
        }

        previousState = status;

    }

    void forgetEvent(ConnectedQuanetro.StartEvent event) {
        this.recentEvents.remove(event);
    }

    long eventDuration(ConnectedQuanetro.StartEvent event) {

        Long timestamp = this.recentEvents.get(event);
        // A timestamp older than 60000 ms counts as a fresh sighting, so an event seen once long
        // ago can't trigger at once.
        if (timestamp == null || System.currentTimeMillis() - timestamp > 60000) {
            this.recentEvents.put(event, System.currentTimeMillis());
            return 0;
        }

        return System.currentTimeMillis() - timestamp;
    }


}
