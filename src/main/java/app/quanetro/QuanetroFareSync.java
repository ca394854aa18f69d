/*
 * Registers with both JobController and JobManager, so any job state or status change calls
 * refresh and runs syncMeter against the active controller. syncMeter begins a session and applies
 * a tariff when the active job's id differs from the session id. It then sends a state command,
 * deduplicated through lastFare. When no active job matches the session, it ends the session and
 * resets lastFare. onTariffSelected applies a manually chosen tariff and forces a resync that
 * ignores that deduplication.
 */
package app.quanetro;

import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.common.data.schedule.ScheduleStack;
import com.cyridor.common.data.tariff.Tariff;
import com.cyridor.common.data.tariff.TariffUtils;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.dispatch.activity.JobViewTabActivity;

import app.dispatch.ui.JobTabListener;

import app.serialize.FareUtils;
import app.serialize.JsonMapper;

import app.driverstate.DriverStateHub;

import app.jobs.JobController;
import app.jobs.JobManager;
import app.jobs.SessionManager;

import app.dispatch3.HailedJob;

import app.rentenex.QuanetroController;

import fare.FareCalculator;

import json.JsonObject2;

/**
 * Keeps the quanetro session in step with the active job. It opens a session and applies a tariff
 * for a new job, sends WAIT or START as the job's state code changes, and ends the session when no
 * shown job matches it.
 */
public class QuanetroFareSync {
    final JobTabListener tabs;
    final DriverStateHub meterProvider;
    final JobController jobs;
    final JobManager meter;
    final TariffMissingListener tariffListener;

    /**
     * Field initializers run before the constructor body, so both listeners exist when the
     * constructor registers them.
     */
    JobController.StateListener meterJobListener = new JobController.StateListener() {
        @Override
        public void onStateChanged(int status, Object object) {
            refresh();
        }
    };

    JobManager.Listener meterModeListener = new JobManager.Listener() {
        @Override
        public void onStatusChanged(int status) {
            refresh();
        }
    };

    public interface TariffMissingListener {
        void onTariffMissing(long jobId);
    }

    public QuanetroFareSync(JobTabListener tabs,
                             DriverStateHub meterProvider,
                             JobController jobs,
                             JobManager meter,
                             TariffMissingListener tariffListener) {
        this.tabs = tabs;
        this.meterProvider = meterProvider;
        this.jobs = jobs;
        this.meter = meter;
        this.tariffListener = tariffListener;
        this.jobs.addListener(meterJobListener);
        this.meter.addListener(meterModeListener);
    }

    private boolean isQuotedFare(HailedJob job) {
        FareQuote quote = FareUtils.getFareQuote(job);
        // A quote of type 1 counts as quoted; a missing quote does not.
        return quote != null && quote.type == 1;
    }

    /**
     * Last job id and state code a command was sent for; lastScheduleId holds the job's state
     * code. -1 equals neither 2 nor 3, so the first WAIT or START is always sent.
     */
    static class LastFareState {
        long lastJobId = 0;
        long lastScheduleId = -1;
    }

    LastFareState lastFare = new LastFareState();

    private void updateMeterState(QuanetroController meter, HailedJob job, boolean ignoreState) {
        // Example: job 42 in state 2 sends WAIT once, and later refreshes with 42/2 send nothing.
        // A move to state 3 sends START. ignoreState forces a resend.
        if (lastFare.lastJobId == job.jobId && job.state.state == lastFare.lastScheduleId && !ignoreState) {
            return;
        }

        QuanetroController.CommandResult result = null;

        // Other state codes send no command but are still recorded below.
        switch (job.state.state) {
            case 2:
                result = meter.sendCommand(QuanetroController.ControlCommand.WAIT);
                break;
            case 3:
                result = meter.sendCommand(QuanetroController.ControlCommand.START);
                break;
        }

        if (result != null) {
            // A missing tariff goes to the listener. A START with any other result switches to the
            // quanetro tab.
            if (result.result == QuanetroController.ResultCode.TARIFF_NOT_SET) {
                if (tariffListener != null) {
                    tariffListener.onTariffMissing(job.jobId);
                }
            } else if (result.command == QuanetroController.ControlCommand.START) {
                tabs.onTabSelected(JobViewTabActivity.TabId.QUANETRO);
            }
        }

        lastFare.lastJobId = job.jobId;
        lastFare.lastScheduleId = job.state.state;
    }

    private void syncMeter(boolean ignoreState) {
        QuanetroController meter = meterProvider.getActiveController();
        if (meter == null) return;

        HailedJob job = jobs.getActiveJob();
        if (job != null && shouldShowFare(job)) {
            // Tariff setup happens only for a job the current session doesn't already belong to.
            if (job.jobId != meter.getSessionId()) {
                applyTariffIfNeeded(meter, job);
            }

            updateMeterState(meter, job, ignoreState);
        }

        // Also runs when the job exists but its fare is hidden and the session belongs to another
        // id. Resetting lastFare makes the next job's first state command go out.
        if (job == null || job.jobId != meter.getSessionId()) {
            meter.endSession();
            lastFare = new LastFareState();
        }
    }

    private void applyTariff(QuanetroController meter, FareCalculator.FareResult result, HailedJob job) {
        // The meter is configured only when tariff, schedule and a matching tariff entry all
        // exist; otherwise it is left as it was.
        if (result.tariff != null && result.schedule != null) {
            Tariff.Entry entry = result.tariff.getEntryForSchedule(result.schedule.id);
            if (entry != null) {
                meter.configure(result.tariff.category_id,
                        result.tariff.name,
                        result.schedule.name, entry.model.formula, entry.model.wait_formula, job.companyId);
            }
        }
    }

    private boolean shouldShowFare(HailedJob active) {
        boolean hidden = false;

        JsonObject2 fare = active.getExtra().getData().optObject("fare");
        if (fare != null) {
            int type = JsonMapper.fromJsonNode(fare, FareQuote.class).type;
        }

        // The fare is hidden when the job's payment type setting says hide_fare; missing options
        // leave it shown. The job must also be active.
        PaymentOptions paymentOptions = jobs.getPaymentOptions();
        if (paymentOptions != null && paymentOptions.types != null) {
            PaymentOptions.TypeSetting typeSetting = paymentOptions.types.get(active.getExtra().paymentType);
            if (typeSetting != null) {
                hidden = typeSetting.hide_fare;
            }
        }

        return !hidden && active.isActive();
    }

    private void applyTariffIfNeeded(QuanetroController meter, HailedJob job) {
        // initialize session if needed
        if (meter.beginSession(job.jobId)) {
            boolean forceTariff = true;
            // forceTariff defaults to true; a null anywhere in the config chain leaves it true.
            try {
                forceTariff = jobs.getQuanetroConfig().options.force_tariff;
            } catch (NullPointerException e) {
            }

            if (forceTariff || isQuotedFare(job)) {
                FareCalculator.FareResult result = resolveTariff(job);
                applyTariff(meter, result, job);
            }
        }
    }

    FareCalculator.FareResult resolveTariff(HailedJob job) {
        QuanetroConfiguration config = jobs.getQuanetroConfig();
        // Without any configured tariffs, an empty result is returned and applyTariff then does
        // nothing.
        if (TariffUtils.hasQuanetroConfigurationAnyTariffs(config)) {
            return FareCalculator.findTariff(job, config.tariff_options, SessionManager.serverTimeMillis());
        }
        return new FareCalculator.FareResult(null, null);
    }

    public void onTariffSelected(Tariff tariff, ScheduleStack.ScheduleDescription schedule, long jobId) {
        HailedJob active = jobs.getActiveJob();
        // Selections for a job that isn't the active one are dropped.
        if (active == null || jobId != active.jobId) {
            return;
        }

        QuanetroController meter = meterProvider.getActiveController();
        if (meter == null) return;

        // Rejected if the session belongs to another trip or the meter isn't in stop mode.
        if (meter.isSessionInitialized() && meter.getSession().getTripId() != jobId) {
            return;
        }

        if (meter.isSessionInitialized() && meter.getSession().getMode() != CoreMeterState.Mode.stop) {
            return;
        }

        applyTariff(meter, new FareCalculator.FareResult(tariff, schedule), active);
        // ignoreState resends the state command even if it was already recorded, e.g. retrying a
        // START that earlier returned TARIFF_NOT_SET.
        syncMeter(true);
    }

    public void refresh() {
        // Regular refreshes keep the deduplication, so unchanged states send nothing.
        this.syncMeter(false);
    }
}
