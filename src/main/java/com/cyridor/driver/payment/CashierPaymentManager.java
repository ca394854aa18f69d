/*
 * Settles a job's fare at the cashier step and then completes the job. startPaymentFlow fetches a
 * fare quote when one is needed. processPayment builds a CashierPaymentState from the meter or the
 * dispatch fare, and prefers any state saved earlier in SharedPreferences. startPayment then
 * either opens CashierPaymentActivity or, in edit mode, calls resumePayment, which settles the
 * pending clients one at a time through voucher and e-ticket checks. Those checks start their
 * server requests from background threads and report through PaymentCallbacks, and per-channel
 * counters decide when a batch of requests has started and when it has finished. When no client is
 * pending, finishPayment builds one receipt per client, posts each with retries and completes the
 * job.
 */
package com.cyridor.driver.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import app.callback.ErrorToaster;
import app.dispatch3.FareDiscountHolder;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.driverstate.DriverStateHub;
import app.driverstate.MeterFactory;
import app.geo.UnitFormatter;
import app.jobs.JobController;
import app.jobs.SessionManager;
import app.payment.FareComponentHolder;
import app.payment2.FareView;
import app.serialize.ETicketMessages;
import app.serialize.FareUtils;
import app.serialize.JsonMapper;
import app.rentenex.QuanetroController;
import app.throttle.TimeFormats;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.common.data.job.extra.JobClientInfo;
import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareComponentTypes;
import com.cyridor.common.data.job.fare.FareDiscount;
import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.common.data.payment.PaymentReport;
import com.cyridor.common.data.payment.eticket.ETicketApi;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;
import com.cyridor.common.data.payment.instruction.PrePaidData;
import com.cyridor.common.data.payment.receipt.CompanyDetails;
import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.quanetro.core.MeterReport;
import com.cyridor.common.quanetro.driver.AccuracyStats;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.data.CashierETicketPaymentInstruction;
import com.cyridor.driver.payment.data.CashierPaymentInstruction;
import com.cyridor.driver.payment.data.CashierPaymentState;
import com.cyridor.driver.payment.data.CashierVoucherPaymentInstruction;
import com.cyridor.driver.payment.data.ClientPaymentStatus;

import dispatch.DispatchApi;
import dispatch.PaymentApi;
import json.JsonObject2;
import payment.CashierSession;
import payment.ClientPayment;
import tracking.RouteTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CashierPaymentManager
{
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the manager. submitReceipt uses it to schedule retries.
     */
    Handler handler = new Handler();
    /**
     * Session that resumePayment works through. It is replaced only when resuming a different job,
     * and cleared once no client is pending.
     */
    private CashierSession currentSession;
    private Activity currentActivity = null;
    /**
     * Notified by onPaymentDone. addListener keeps each listener at most once.
     */
    private ArrayList<PaymentListener> listeners = new ArrayList<>();
    /**
     * Sessions by job id, filled by startPayment and resumePayment and read by getState,
     * onPaymentDone and finishPayment.
     */
    private HashMap<Long, CashierSession> pendingStates = new HashMap<>();
    /**
     * Client being settled by the resumePayment chain. PaymentCompletionCallback and
     * ChainedPaymentCallback read it when the asynchronous checks finish, not when they start.
     */
    ClientPayment currentPayment;
    /**
     * Preference file and key for the single persisted state. saveState overwrites it, so only the
     * most recently saved job survives.
     */
    private String stateKey ="cashier_payment_state";
    private String entryKey ="cashier_payment_entry";
    private PaymentApi eTicketClient;
    DriverApp app;

    /**
     * Guards the counter update together with the start or finish callback in acquireChannel and
     * releaseChannel, so only one thread sees a count cross from 0 to 1 or fall back to 0.
     */
    private Object lock = new Object();
    /**
     * Outstanding request counts per channel, shared by every client and every job.
     */
    private HashMap<PaymentChannel, Integer> channelCounts = new HashMap<>();
    FirebaseAnalytics analytics;

    /**
     * Builds the server client used for e-ticket, voucher and receipt calls, over a DispatchApi
     * that reports errors through the given toaster.
     */
    public CashierPaymentManager(DriverApp app, ErrorToaster toaster)
    {
        this.app = app;
        eTicketClient = new PaymentApi(app, new DispatchApi(toaster));
        analytics = FirebaseAnalytics.getInstance(app);
    }



    /**
     * Each channel has its own counter in channelCounts, so voucher and e-ticket batches finish
     * independently.
     */
    public enum PaymentChannel
    {
        VOUCHER,
        ETICKET
    }

    public interface PaymentListener
    {
        void onPaymentFinished(long jobId);
    }

    /**
     * onStarted fires when a channel's count rises from zero and onSuccess when it returns to
     * zero. onFailure fires for each rejected code or voucher, and a failure does not stop the
     * rest of the batch.
     */
    public interface PaymentCallbacks
    {
        void onFailure(String title, String message);
        void onStarted();
        void onSuccess();
    }



    //Local state functions
    private CashierPaymentState loadSavedState(long jobId)
    {
        // Only one state is stored, so a stored state for a different job counts as absent and
        // null is returned. Null is also returned when nothing has been saved.
        SharedPreferences sp = app.getSharedPreferences(stateKey, Context.MODE_PRIVATE);
        String entry = sp.getString(entryKey, null);
        if (entry != null)
        {
            CashierPaymentState state = JsonMapper.fromJson(entry, CashierPaymentState.class);

            if (state.jobId == jobId)
            {
                return state;
            }
        }
        return null;
    }

    /**
     * Builds a fresh payment state from the current fare sources, or returns null when the job is
     * unknown or inactive. Amounts are handed to buildExtrasQuote multiplied by 1000, so a price
     * of 12.5 becomes 12500. Every client gets the same fare and wait components, plus its own
     * prepaid entries.
     */
    private CashierPaymentState buildPaymentState(long jobId, boolean editMode, boolean disableCust, FareQuote fareQuote)
    {
        HailedJob job = app.getJobManager().getJob(jobId);
        if (job == null || !job.isActive())
        {
            return null;
        }
        CashierPaymentState state = new CashierPaymentState();

        //Do we have a POS discount
        double discountRate = 0;
        FareDiscountHolder fareDiscount = job.assignment.discounts;
        // The discount is passed on only when it applies at the point of sale; otherwise
        // components are built with rate 0.
        if (fareDiscount != null && fareDiscount.getApplyStage() == FareDiscount.ApplyStage.pos)
        {
            discountRate = fareDiscount.getDiscountRate();
        }
        //Build fare component
        QuanetroController quanetro = app.getDriverStateHub().getActiveController();
        FareView fareView = app.getDriverStateHub().getActiveView();
        String dispatchTariff = FareUtils.getFareCategory(job);
        // The meter's tariff index is used whenever a meter session is initialized, even if its
        // fare is zero. Otherwise the dispatch fare category is used.
        String tariffId = (quanetro != null && quanetro.isSessionInitialized()) ? Integer.toString(fareView.getTariffIndex()): dispatchTariff;
        PaymentTypeResolver typeResolver = new PaymentTypeResolver(app.getJobController().getQuanetroConfig());
        boolean fareDisabled = false;
        FareComponentHolder fareComp = null;
        FareComponentHolder waitComp = null;
        // Set only on the non-meter path. It limits the hide-fare zeroing below to fares from the
        // dispatch price or a quote.
        boolean moveExtroComps = false;
        // A running meter with a positive fare takes precedence over any dispatch price or quote,
        // and no wait component is built on this path.
        if (quanetro != null && quanetro.isSessionInitialized() && fareView.getFareWithMinimum() > 0)
        {
            //using the active quanetro session to build the fare.
            fareComp = typeResolver.buildExtrasQuote(FareComponentTypes.trip_meter.id, fareView.getFareWithMinimum(), discountRate, tariffId, null);

            if (fareView.getPaidWaitTime() > 0)
            {
                String subtitle = fareComp.getSubtitle();
                subtitle = subtitle != null ? subtitle + " " : "";
                // Paid wait time is in milliseconds; 185000 becomes 185 seconds before formatting.
                subtitle += app.getString(R.string.Waited) + " " + TimeFormats.formatCompactDuration((int)(fareView.getPaidWaitTime() / 1000) );
                fareComp.setSubtitle(subtitle);
            }
            state.coreMeterState = fareView.getState();
            state.meterMode = fareView.getLabel();
        }
        else
        {
            // The flat dispatch price is a fallback and is replaced below when a quote is
            // available.
            fareComp = typeResolver.buildExtrasQuote(FareComponentTypes.trip_flat.id, (long)(FareUtils.getFarePrice(job) * 1000), discountRate, tariffId, null);

            JsonObject2 fareQuoteJo = job.getExtra().getRootJson().optObject("fare");
            // A quote passed in from fetchFareQuote takes precedence over the one stored on the
            // job.
            if (fareQuote == null && fareQuoteJo != null)
            {
                fareQuote = JsonMapper.fromJsonNode(fareQuoteJo, FareQuote.class);
            }

            if (fareQuote != null)
            {
                if (fareQuote.wf != null)
                {
                    StandardWaitFormula wfWaitFormula = JsonMapper.fromJsonNode(fareQuote.wf, StandardWaitFormula.class);

                    // Wait between arrival and pickup, in seconds. Only waits from 1 to 3599
                    // seconds are charged. Example: arrival at 0 and pickup at 300000 ms gives 300
                    // s, which the quote's wait formula then prices.
                    int v = (int)((job.stopTimes.pickup - job.stopTimes.arrival) / 1000);
                    if ( v > 0 && v < (60 * 60))
                    {
                        waitComp = typeResolver.buildExtrasQuote(FareComponentTypes.extra_wait.id, (long) (wfWaitFormula.getWaitPrice(v) * 1000), discountRate, tariffId, fareQuote);
                        waitComp.setSubtitle(TimeFormats.formatShortDuration(v));
                    }
                }
                // Quote type 1 yields a flat-trip component; any other type yields a meter
                // component.
                fareComp = typeResolver.buildExtrasQuote(fareQuote.type == 1 ? FareComponentTypes.trip_flat.id: FareComponentTypes.trip_meter.id, (long)(fareQuote.price * 1000), discountRate, tariffId, fareQuote);

                // For quote type 0 with feature 2 on, the fare is hidden unless disableCust is
                // set.
                fareDisabled = !disableCust && fareQuote.type == 0 && app.getSessionManager().getFeatures().hasFeature(2);
            }
            moveExtroComps = true;
        }
        // Job types 0 and 10 can also hide the fare through the payment option for that type. The
        // OR keeps an earlier true.
        if (job.getExtra().type == 0 || job.getExtra().type == 10)
        {
            PaymentOptions paymentOptions = app.getJobController().getPaymentOptions();
            if (paymentOptions != null && paymentOptions.types != null)
            {
                PaymentOptions.TypeSetting setting = paymentOptions.types.get(job.getExtra().type);
                if (setting != null)
                {
                    fareDisabled |= setting.hide_fare;
                }
            }
        }
        // Turned on when feature 1 is absent. Because the value is ORed, it is never switched off
        // here.
        state.allowZeroCompanySetting |= !app.getSessionManager().getFeatures().hasFeature(1);
        // A hidden fare is zeroed only outside edit mode, and only when the fare did not come from
        // the meter.
        if (fareComp != null && moveExtroComps && fareDisabled && !editMode)
        {
            fareComp.setAmount(0);
        }


        //Find all payment components for the job
        ArrayList<JobClientInfo> clientInfos = FareUtils.getClientInfos(job);
        // The set drops duplicate ids. Ids of 0 or below are anonymous and are skipped.
        HashSet<Long> clientIds = new HashSet<>();
        for (JobClientInfo jobClientInfo: clientInfos)
        {
            if (jobClientInfo.client_id > 0)
            {
                clientIds.add(jobClientInfo.client_id);
            }
        }
        // When no client is identified, one placeholder status with id -1 carries the whole fare.
        if (clientIds.isEmpty())
        {
            clientIds.add(-1L);
        }



        for(Long clientId : clientIds)
        {
            ClientPaymentStatus status = new ClientPaymentStatus();
            status.clientId = clientId;
            if (fareComp != null)
            {
                status.fareComps.add(PaymentTypeResolver.roundComponent(fareComp.getComponent()));
            }
            // The wait component is added only when its total is positive.
            if (waitComp != null && waitComp.getTotal() > 0)
            {
                status.fareComps.add(PaymentTypeResolver.roundComponent(waitComp.getComponent()));
            }
            // This client's prepaid instructions become payment entries through
            // addPrePaidComponent.
            ClientPaymentInfo paymentInfo = FareUtils.getClientPaymentInfo(job, clientId);
            if (paymentInfo != null)
            {
                for(PaymentInstruction instruction : paymentInfo.instructions)
                {
                    addPrePaidComponent(instruction, status);
                }
            }
            state.paymentStatuses.add(status);
        }
        state.jobId = jobId;
        state.tariff_id = tariffId;
        state.currency = PaymentTypeResolver.getCurrency(app);
        state.units = UnitFormatter.getUnitSystem().toString().toLowerCase();

        return state;
    }

    /**
     * Returns false for a null state or an unknown or inactive job, and true once the payment has
     * been handed on. In edit mode, resumePayment settles the clients in place. Otherwise the
     * session is registered and persisted before the activity starts.
     */
    private boolean startPayment(CashierPaymentState state, boolean savedState, boolean editMode, boolean disableCust)
    {
        if (state != null)
        {
            HailedJob job = app.getJobManager().getJob(state.jobId);
            if (job == null || !job.isActive())
            {
                return false;
            }
            if (editMode)
            {
                resumePayment(job, state);
            }
            else
            {
                final long jobId = state.jobId;
                CashierSession session = new CashierSession(state, app, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onPaymentDone(jobId);
                    }
                });
                pendingStates.put(state.jobId, session);
                saveState(state);

                // The flag passed is !savedState, so it is true only for a freshly built state.
                Intent intent = CashierPaymentActivity.createIntent(app, session.getJobId(), session.getPendingClient().getClientId(), !savedState, disableCust);
                // Required because the activity is started from app rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Settles pending clients one after another without the cashier screen. For job type -1 it
     * finishes the pending client as a major error and recurses at once. For other types it starts
     * the voucher check, whose callbacks later add the balance entry, finish the client and call
     * this method again. The loop ends when no client is pending, which clears currentSession and
     * currentPayment.
     */
    public void resumePayment(HailedJob job, CashierPaymentState state)
    {
        // A session for the same job is reused, so progress from earlier passes is kept. For a
        // different job, a new session is registered and saved.
        if (currentSession == null || currentSession.getJobId() != state.jobId)
        {
            currentSession = new CashierSession(state, app, new Runnable()
            {
                @Override
                public void run()
                {
                    onPaymentDone(job.jobId);
                }
            });
            pendingStates.put(state.jobId, currentSession);
            saveState(state);
        }

        currentPayment = currentSession.getPendingClient();
        if (currentPayment != null)
        {
            if (job.getExtra().type != -1) {
                app.getPaymentManager().checkVouchers(new PaymentCompletionCallback(this, job, state), currentPayment);
            }
            else {
                finishPayment(currentPayment.getJobId(), currentPayment.getClientId(), true);
                resumePayment(job, state);
            }
        }
        else
        {
            currentSession = null;
            currentPayment = null;
        }
    }

    /**
     * commit writes synchronously, so the state is stored when this returns, and it replaces
     * whichever job was saved before.
     */
    private void saveState(CashierPaymentState state)
    {
        SharedPreferences sp = app.getSharedPreferences(stateKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String entry = JsonMapper.toJson(state);
        editor.putString(entryKey, entry);
        editor.commit();
    }

    /**
     * True only when feature 262144 is on, the job exists, no meter is running with a positive
     * fare, the route start has no coordinates, and the job carries no quote with a type other
     * than -1. Every other case returns false.
     */
    private boolean needsFareQuote(long jobId)
    {
        if (!app.getSessionManager().getFeatures().hasFeature(262144))
        {
            return false;
        }

        HailedJob job = app.getJobManager().getJob(jobId);
        if (job == null)
        {
            return false;
        }
        //Check if we have an active meter state
        QuanetroController quanetro = app.getDriverStateHub().getActiveController();
        FareView fareView = app.getDriverStateHub().getActiveView();
        if (quanetro != null && quanetro.isSessionInitialized() && fareView.getFareWithMinimum() > 0)
        {
            return false;
        }

        if (job.route.from != null && job.route.from.hasCoordinates())
        {
            return false;
        }

        //Check if we have an existing fare quote
        JsonObject2 fareQuoteJo = job.getExtra().getFareJson();
        if (fareQuoteJo != null)
        {
            FareQuote fareQuote = JsonMapper.fromJsonNode(fareQuoteJo, FareQuote.class);
            // A stored quote of type -1 counts as no quote, so a new one is fetched.
            if (fareQuote.type != -1)
            {
                return false;
            }
        }

        return true;
    }

    private CompanyDetails getCompanyDetails()
    {
        return app.getJobController().getCompanyDetails();
    }



    /**
     * Builds a fresh state but keeps any state saved earlier for this job, so what was recorded in
     * it is kept. The saved pending client's meter component is raised to the fresh reading only
     * when the fresh one is higher. Example: saved 14000 and fresh 15500 give 15500, while saved
     * 15500 and fresh 14000 keep 15500.
     */
    private void processPayment(long jobId, boolean editMode, boolean disableCust, FareQuote fareQuote)
    {
        //build the state
        CashierPaymentState savedState = loadSavedState(jobId);
        CashierPaymentState state = buildPaymentState(jobId, editMode, disableCust, fareQuote);
        if (savedState != null)
        {
            //Handle the merge of saving state and fare quote
            CashierSession savedSession = new CashierSession(savedState, app, new Runnable()
            {
                @Override
                public void run()
                {
                }
            });

            CashierSession newSession = new CashierSession(state, app, new Runnable()
            {
                @Override
                public void run()
                {
                }
            });
            ClientPayment savedClient = savedSession.getPendingClient();
            if (savedClient != null)
            {
                ClientPayment newClient = newSession.getClientStatus(savedClient.getClientId());
                if (newClient != null)
                {
                    FareComponent savedMeterFare = savedClient.findFareComponent(FareComponentTypes.trip_meter.id);
                    FareComponent newMeterFare = newClient.findFareComponent(FareComponentTypes.trip_meter.id);
                    if (savedMeterFare != null && newMeterFare != null)
                    {
                        if (newMeterFare.tot > savedMeterFare.tot)
                        {
                            savedClient.replaceFareComponent(savedMeterFare, newMeterFare);
                        }
                    }
                }
            }


            state = savedState; //use the previously saved state
        }

        DriverStateHub stateHub = app.getDriverStateHub();
        if (stateHub != null)
        {
            stateHub.getActiveController();
        }
        // The second argument is true when the saved state is being used.
        startPayment(state, state == savedState, editMode, disableCust);
    }


    public void onActivityDestroyed(Activity activity)
    {
        if (currentActivity == activity)
        {
            currentActivity = null;
        }
    }

    public void setActivity(Activity activity)
    {
        currentActivity = activity;
    }

    public boolean hasActivity()
    {
        return currentActivity != null;
    }

    public boolean isPaymentEnabled()
    {
        return !app.getSessionManager().getFeatures().disabled;
    }

    /**
     * When a quote is needed, requests one using the last known location as a waypoint and
     * continues in the quote callback; otherwise it continues at once. fastFlow is passed on as
     * disableCust.
     */
    public void startPaymentFlow(final long jobId, final boolean editMode, final boolean fastFlow)
    {
        if (needsFareQuote(jobId))
        {
            Location location = app.getLocationTracker().getLastLocation();
            // Longitude is passed first and latitude second.
            GeoPoint waypoint = new GeoPoint(location.getLongitude(), location.getLatitude());
            app.getJobController().fetchFareQuote(jobId, waypoint, new JobController.FareQuoteCallback()
            {
                @Override
                public void onQuote(FareQuote fareQuote)
                {
                    processPayment(jobId, editMode, fastFlow, fareQuote);
                }
            });

        }
        else
        {
            processPayment(jobId, editMode, fastFlow, null);
        }
    }


    //Payment flow functions
    private void addPrePaidComponent(PaymentInstruction instruction, ClientPaymentStatus status)
    {
        // only prepaid instructions become payment entries
        if (instruction.type != 32)
        {
            return;
        }

        // The prepaid amount becomes an entry of type 32, and the prepaid data is kept as JSON in
        // the entry's reference.
        PrePaidData prePaidData = PaymentInstruction.getTypedPayData(instruction, CommonJSONMapper.get(), PrePaidData.class);
        PaymentEntry entry = new PaymentEntry();
        entry.amount = prePaidData.amount;
        entry.type = 32;
        entry.desc.title = PaymentTypeResolver.getTypeLabel(app, 32);
        entry.ref.data = JsonMapper.toJson(prePaidData);
        // A subtitle naming how it was paid is added only for payment types 0 and 5.
        if (prePaidData.payment_type == 0 || prePaidData.payment_type == 5 )
        {
            entry.desc.sub_title = PaymentTypeResolver.getTypeLabel(app, prePaidData.payment_type);
        }
        status.paymentComps.add(entry);
    }







    //Analytics

    void logAccuracyStats(long jobId, AccuracyStats accuracyStats)
    {
        // Logs one analytics event with the no-accuracy count and with min, max, average and count
        // for the included and excluded groups.
        Bundle bundle = new Bundle();
        bundle.putLong("job_id", jobId);
        bundle.putInt("no_accuracy_count", accuracyStats.no_accuracy_count);
        bundle.putDouble("included_min", accuracyStats.included.min);
        bundle.putDouble("included_max", accuracyStats.included.max);
        bundle.putDouble("included_avg", accuracyStats.included.average);
        bundle.putInt("included_count", accuracyStats.included.count);

        bundle.putDouble("excluded_min", accuracyStats.excluded.min);
        bundle.putDouble("excluded_max", accuracyStats.excluded.max);
        bundle.putDouble("excluded_avg", accuracyStats.excluded.average);
        bundle.putInt("excluded_count", accuracyStats.excluded.count);
        analytics.logEvent("RouteAccuracyStats", bundle);
    }




    //******************************************************
    //*************** Cashier functions ****************************
    //******************************************************
    public void onPaymentDone(long jobId)
    {
        // Saves before notifying, so the stored state is current when the listeners run.
        CashierSession session = pendingStates.get(jobId);
        if (session != null)
        {
            saveState(session.getState());
        }
        for(PaymentListener listener : listeners)
        {
            listener.onPaymentFinished(jobId);
        }
    }

    public void addListener(PaymentListener listener)
    {
        // A listener added twice is kept once, so it is notified once per finish.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(PaymentListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * True when the client being settled has paid, in full or in part, by card in hand (type 5) or
     * in the app (type 20).
     */
    public boolean isCardPayment()
    {
        ClientPayment payment = currentPayment;
        return payment != null
                && (payment.getStatus().hasPaymentEntry(5) || payment.getStatus().hasPaymentEntry(20));
    }


    /**
     * Returns null when the job manager no longer knows the job, even if a session is still
     * registered for it.
     */
    public CashierSession getState(long jobId)
    {
        HailedJob job = app.getJobManager().getJob(jobId);
        if (job == null)
        {
            return null;
        }
        return pendingStates.get(jobId);
    }

    /**
     * Posts a receipt and retries after each failure with a growing delay: the nth failure waits
     * n*1000+2000 ms, giving 3 s, 4 s and so on up to 11 s, for at most 10 posts in all. The
     * attempt count lives in this listener, so each receipt has its own budget.
     */
    private void submitReceipt(final FareReceipt receipt, final ClientPayment payment, final CashierSession session)
    {
        PaymentApi.FareReceiptListener listener = new PaymentApi.FareReceiptListener()
        {
            int attempts = 0;
            @Override
            public void onSuccess()
            {
                // Marks this client's receipt as sent. The state is saved only while other
                // receipts are still outstanding.
                payment.getStatus().submittedReceipt = true;
                if (!session.isAllSubmitted())
                {
                    saveState(session.getState());
                }
            }

            @Override
            public void onFailure()
            {
                attempts++;
                if (attempts < 10)
                {
                    final PaymentApi.FareReceiptListener self = this;
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            eTicketClient.postFareReceipt(receipt, self);
                        }
                    }, attempts * 1000 + 2000 );

                }
            }
        };

        eTicketClient.postFareReceipt(receipt, listener);
    }

    /**
     * Not synchronized itself; in this class it is called only from acquireChannel, under lock.
     */
    public int incrementChannel(PaymentChannel channel)
    {
        Integer v = channelCounts.get(channel);
        if (v == null)
        {
            v = 0;
        }
        v++;
        channelCounts.put(channel, v);
        return v;
    }

    /**
     * Never goes below zero: a missing entry or a count of 0 stays 0 and returns 0.
     */
    public int decrementChannel(PaymentChannel channel)
    {
        Integer v = channelCounts.get(channel);
        if (v == null)
        {
            v = 0;
        }
        else if (v > 0)
        {
            v--;
        }
        channelCounts.put(channel, v);
        return v;
    }

    /**
     * Takes one hold on the channel. onStarted fires only for the hold that lifts the count from 0
     * to 1.
     */
    public void acquireChannel(PaymentChannel channel, PaymentCallbacks callbacks)
    {
        synchronized (lock)
        {
            int v = incrementChannel(channel);
            if (v == 1) //verify that we are the first caller
            {
                callbacks.onStarted();
            }
        }
    }

    /**
     * Drops one hold. onSuccess fires whenever the count is 0 afterwards, including a release made
     * when the count was already 0.
     */
    public void releaseChannel(PaymentChannel channel, PaymentCallbacks callbacks)
    {
        synchronized (lock)
        {
            int v = decrementChannel(channel);
            if (v == 0)
            {
                callbacks.onSuccess();
            }
        }
    }





    //******************************************************
    //*************** Payment functions ****************************
    //******************************************************


    public boolean finishPayment(long jobId, long clientId, boolean majorError)
    {
        // Marks one client done and, once no client is pending, completes the job. Returns true
        // only when the job is completed. Returns false without notifying when the job is unknown
        // or inactive, and false after onPaymentDone when there is no session or clients remain.
        // With majorError, no fare or receipt is built and the job completes with total 0 and type
        // -1.
        CashierSession session = getState(jobId);
        if (session != null)
        {
            HailedJob job = app.getJobManager().getJob(jobId);
            if (job == null || !job.isActive())
            {
                return false;
            }
            ClientPayment clientPayment = session.getClientStatus(clientId);
            clientPayment.setStage(CashierPaymentState.CashierPaymentStage.DONE);
            if (session.getPendingClient() == null)
            {
                //All payments done, complete the job
                int type = -1;
                long total = 0;
                Fare fare = null;
                FareReceipt receipt = null;
                AccuracyStats accuracyStats = null;
                if (!majorError)
                {
                    fare = new Fare();
                    fare.tariff_id = session.getState().tariff_id;
                    fare.currency = session.getState().currency;

                    PaymentReport paymentReport = new PaymentReport();
                    paymentReport.currency = session.getState().currency;

                    // Anonymous entries (id 0 or below) are removed. If none remain, a -1
                    // placeholder is added, matching the placeholder status built by
                    // buildPaymentState.
                    ArrayList<JobClientInfo> clientInfos = FareUtils.getClientInfos(job);
                    Iterator<JobClientInfo> it = clientInfos.iterator();
                    //Filter out anonymous clients
                    while (it.hasNext())
                    {
                        JobClientInfo jobClientInfo = it.next();
                        if (jobClientInfo.client_id <= 0)
                        {
                            it.remove();
                        }
                    }
                    if (clientInfos.size() == 0)
                    {
                        JobClientInfo clientInfo = new JobClientInfo();
                        clientInfo.client_id = -1;
                        clientInfos.add(clientInfo);
                    }
                    if (clientInfos.size() > 0)
                    {
                        for (JobClientInfo clientInfo : clientInfos)
                        {
                            ClientPayment clientPayment1 = session.getClientStatus(clientInfo.client_id);
                            if (clientPayment1 == null)
                            {
                                continue;
                            }

                            // One receipt is built per client. The variable keeps only the last
                            // one, which is what completeJob receives.
                            receipt = new FareReceipt();

                            receipt.ts = SessionManager.serverTimeMillis();
                            FareReceipt.Meta meta = new FareReceipt.Meta();

                            RouteTracker routeTracker = app.getRouteTracker();
                            // Route data is attached only when the tracker's last timestamp equals
                            // this job id, and only then are accuracy stats taken.
                            if (routeTracker.getLastTimestamp() == jobId)
                            {
                                meta.route = routeTracker.getRouteSegment();
                                receipt.meta = meta;

                                accuracyStats = MeterFactory.getAccuracyStats();
                            }
                            MeterReport meterReport = session.buildMeterReport();

                            if (meterReport != null)
                            {
                                meta.meter_report = meterReport;

                                // The accuracy stats may be null here.
                                meterReport.meta.accuracy_stats = accuracyStats;
                                receipt.meta = meta;
                            }

                            Fare currentFare = clientPayment1.getFare();
                            // The job-wide fare and payment report concatenate the components of
                            // every client.
                            fare.comps.addAll(currentFare.comps);
                            receipt.fare = currentFare;

                            PaymentReport currentReport = clientPayment1.getPaymentReport();
                            paymentReport.comps.addAll(currentReport.comps);
                            receipt.payment = currentReport;
                            receipt.job_id = session.getJobId();
                            receipt.order_id = 0;

                            CompanyDetails companyDetails = getCompanyDetails();
                            if (companyDetails != null)
                            {
                                meta.company = companyDetails;
                                receipt.meta = meta;
                            }

                            submitReceipt(receipt, clientPayment1, session);
                        }
                    }

                    // The job's payment type is the type of the single largest entry; ties keep
                    // the earlier entry, and no entries gives 0. Example: cash 500 and card 1200
                    // give the card type.
                    type = 0;
                    for(PaymentEntry comp : paymentReport.comps)
                    {
                        if (comp.amount > total)
                        {
                            type = comp.type;
                            total = comp.amount;
                        }
                    }

                    // total was only a running maximum above. The reported total is the sum of all
                    // fare components.
                    total = Fare.getSum(fare).tot;
                }

                app.getJobController().completeJob(job.jobId, total, type, session.getState().currency, getPaymentType(job), session.getState().tariff_id, receipt);
                // Errors from analytics are swallowed, so they cannot change the return after the
                // job is completed.
                if (accuracyStats != null)
                {
                    try
                    {
                        logAccuracyStats(job.jobId, accuracyStats);
                    }
                    catch (Exception ex){}
                }
                return true;
            }
        }

        onPaymentDone(jobId);
        return false;
    }

    /**
     * A payment with client id -1 collects codes from every client's instructions; any other id
     * collects only from the matching client.
     */
    public ArrayList<String> getETicketCodes(HailedJob job, ClientPayment clientPayment)
    {
        ArrayList<String> tickets = new ArrayList<>();

        ArrayList<JobClientInfo> clientInfos = FareUtils.getClientInfos(job);
        for(JobClientInfo clientInfo : clientInfos)
        {
            if (clientInfo != null && (clientPayment.getClientId() == -1 || clientInfo.client_id == clientPayment.getClientId()))
            {
                ClientPaymentInfo paymentInfo = clientInfo.pay_info;

                if (paymentInfo != null && paymentInfo.instructions != null)
                {
                    for(PaymentInstruction instruction: paymentInfo.instructions)
                    {
                        if (instruction != null)
                        {
                            CashierPaymentInstruction eTicketInstruction = CashierPaymentInstruction.fromPaymentInstruction(instruction);
                            // An instruction whose data did not parse has no payData and is skipped.
                            if (eTicketInstruction instanceof CashierETicketPaymentInstruction
                                    && ((CashierETicketPaymentInstruction)eTicketInstruction).payData != null)
                            {
                                tickets.add(((CashierETicketPaymentInstruction)eTicketInstruction).payData.code);
                            }
                        }
                    }
                }
            }
        }
        return tickets;
    }

    /**
     * Unlike getETicketCodes, only an exact client id match counts, including -1.
     */
    public ArrayList<Long> getVoucherIds(HailedJob job, ClientPayment clientPayment)
    {
        ArrayList<Long> vouchers = new ArrayList<>();
        ArrayList<JobClientInfo> clientInfos = FareUtils.getClientInfos(job);

        for(JobClientInfo clientInfo : clientInfos)
        {
            if (clientInfo != null && clientInfo.client_id == clientPayment.getClientId())
            {
                ClientPaymentInfo paymentInfo = clientInfo.pay_info;

                if (paymentInfo != null && paymentInfo.instructions != null)
                {
                    for(PaymentInstruction instruction: paymentInfo.instructions)
                    {
                        if (instruction != null)
                        {
                            CashierPaymentInstruction voucherInstruction = CashierPaymentInstruction.fromPaymentInstruction(instruction);
                            if (voucherInstruction instanceof CashierVoucherPaymentInstruction
                                    && ((CashierVoucherPaymentInstruction) voucherInstruction).payData != null)
                            {
                                vouchers.add(((CashierVoucherPaymentInstruction) voucherInstruction).payData.voucher_id);
                            }

                        }
                    }
                }
            }
        }
        return vouchers;
    }

    /**
     * Calls onSuccess at once for job type 10, when the payment has a card payment, or when a type
     * 30 entry exists. It also calls onSuccess at once on the calling thread when there are no
     * codes. Otherwise the requests are started from a new thread.
     */
    public void checkETickets(final PaymentCallbacks callbacks, final ClientPayment payment)
    {
        HailedJob job = app.getJobManager().getJob(payment.getJobId());
        if (job.getExtra().type != 10
                && !payment.hasCardPayment()
                && !payment.getStatus().hasPaymentEntry(30))
        {
            final ArrayList<String> codes = getETicketCodes(job, payment);
            if (codes.size() > 0)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The outer hold keeps the count above zero while requests are still being
                        // issued, so onSuccess waits for this release and every code's release.
                        // Example: two codes take the count to 3, and it reaches 0 only after all
                        // three releases.
                        acquireChannel(PaymentChannel.ETICKET, callbacks);
                        sendETickets(callbacks, codes, payment);
                        releaseChannel(PaymentChannel.ETICKET, callbacks);
                    }
                }).start();
                return;
            }
            else
            {
                callbacks.onSuccess();
            }
        }
        else
        {
            callbacks.onSuccess();
        }
    }
    /**
     * Same shape as checkETickets, but for vouchers: skipped for job type 10, when another payment
     * is present, or when a type 31 entry exists.
     */
    public void checkVouchers(final PaymentCallbacks callbacks, final ClientPayment payment)
    {
        HailedJob job = app.getJobManager().getJob(payment.getJobId());
        if (job.getExtra().type != 10
                && !payment.hasOtherPayment()
                && !payment.getStatus().hasPaymentEntry(31))
        {
            final ArrayList<Long> voucherIds = getVoucherIds(job, payment);
            if (voucherIds.size() > 0)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        acquireChannel(PaymentChannel.VOUCHER, callbacks);
                        sendVouchers(callbacks, voucherIds, payment);
                        releaseChannel(PaymentChannel.VOUCHER, callbacks);
                    }
                }).start();
                return;
            }
            else
            {
                callbacks.onSuccess();
            }
        }
        else
        {
            callbacks.onSuccess();
        }
    }

    /**
     * Takes one hold per code before its request, and each response releases it. An accepted code
     * adds a type 31 entry for the returned amount. A rejected code reports onFailure. An error
     * status releases the hold without reporting anything.
     */
    public void sendETickets(final PaymentCallbacks callbacks, ArrayList<String> codes, final ClientPayment payment)
    {
        for(final String code : codes)
        {
            acquireChannel(PaymentChannel.ETICKET, callbacks);
            app.getPaymentManager().getETicketClient().consumeEticket(code, payment.getJobId(), payment.getFare(), new PaymentApi.ETicketConsumeListener()
            {

                @Override
                public void onSuccess(String label, long amount, String currency, ETicketApi.ResultCode result)
                {
                    if (result.equals(ETicketApi.ResultCode.ok))
                    {
                        PaymentEntry entry = PaymentTypeResolver.createPaymentEntry(app, 31, amount, app.getString(R.string.e_ticket) + " " + code);
                        entry.ref.id = code;
                        payment.addPaymentEntry(entry);
                    }
                    else
                    {
                        callbacks.onFailure(app.getString(R.string.Result) + " " + result, app.getString(ETicketMessages.errorStringRes(result)));
                    }
                    try
                    {
                        // Pauses 1.5 s before releasing, which also delays the batch's final
                        // onSuccess.
                        Thread.sleep(1500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    releaseChannel(PaymentChannel.ETICKET, callbacks);
                }

                @Override
                public void onError(int status)
                {
                    releaseChannel(PaymentChannel.ETICKET, callbacks);
                }
            });
        }
    }


    /**
     * Each voucher gets a hold and a VoucherCallback, which releases it on every outcome.
     */
    public void sendVouchers(final PaymentCallbacks callbacks, ArrayList<Long> voucherIds, final ClientPayment payment)
    {
        for(Long voucherId : voucherIds)
        {
            acquireChannel(PaymentChannel.VOUCHER, callbacks);
            app.getPaymentManager().getETicketClient().verifyVoucherById(voucherId, payment.getClientId(), new VoucherCallback(this, payment, callbacks));
        }
    }


    public PaymentApi getETicketClient()
    {
        return eTicketClient;
    }


    /**
     * Returns the quote type from the job's stored fare, or 0 when the job has none.
     */
    protected int getPaymentType(HailedJob job)
    {

        JsonObject2 fareQuoteJo = job.getExtra().getRootJson().optObject("fare");

        if (fareQuoteJo != null)
        {
            FareQuote fareQuote = JsonMapper.fromJsonNode(fareQuoteJo, FareQuote.class);
            return fareQuote.type;
        }
        return 0;
    }

    /**
     * Collects the non-null instructions of the client whose id matches exactly; the list is empty
     * when no client matches.
     */
    public List<PaymentInstruction> getInstructions(HailedJob job, ClientPayment payment)
    {
        List<PaymentInstruction> instructionList = new ArrayList<>();
        ArrayList<JobClientInfo> clientInfos = FareUtils.getClientInfos(job);
        for(JobClientInfo clientInfo : clientInfos)
        {
            if (clientInfo != null && clientInfo.client_id == payment.getClientId())
            {
                ClientPaymentInfo paymentInfo = clientInfo.pay_info;

                if (paymentInfo != null && paymentInfo.instructions != null)
                {
                    for(PaymentInstruction instruction: paymentInfo.instructions)
                    {
                        if (instruction != null)
                        {
                            instructionList.add(instruction);
                        }
                    }
                }
            }
        }
        return instructionList;
    }

    /**
     * Returns an empty set when the job is unknown.
     */
    public Set<Integer> getInstructionTypes(ClientPayment payment)
    {
        Set<Integer> types = new HashSet<>();
        HailedJob job = app.getJobManager().getJob(payment.getJobId());
        if (job != null)
        {
            for(PaymentInstruction instruction: getInstructions(job, payment))
            {
                types.add(instruction.type);
            }
        }
        return types;
    }

}
