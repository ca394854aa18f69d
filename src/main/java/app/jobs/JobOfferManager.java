/*
 * Tracks job offers in an OfferCache under increasing indexes, drives the offer sound player and
 * launcher queue, and sends accept and decline responses to the dispatch server. Offers arrive
 * from JobManager.addOffer, from applyConfig and from GET_JOBOFFER responses, all through
 * onOfferReceived, and leave through removeOffer once answered, expired or dismissed. The offer
 * index is the cookie for accept and decline requests, so mapError and onSuccess can find the
 * offer again and either retry or remove it. Listener callbacks run on the Handler's thread with a
 * status code and offer index. Watched job ids in pendingJobIds trigger a new-job message and
 * sound once the job appears.
 */
package app.jobs;

import android.os.Handler;
import android.widget.Toast;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.vehicle.state.AvailabilityStatus;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import actions.ActionParser;
import app.callback.ResultCallback;
import app.dispatch.ui.MessageSender;
import app.dispatch3.BitUtils;
import app.dispatch3.HailedJob;
import app.dispatch3.User;
import app.joboffer.JobOffer;
import json.JsonException;
import json.JsonObject2;
import app.offers2.OfferCache;
import app.offers2.OfferLauncher;
import app.throttle.TimeFormats;
import dispatch.DispatchApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls job offers.
 */
public class JobOfferManager implements ResultCallback {
    private static final Logger log = LoggerFactory.getLogger(JobOfferManager.class);

    public static interface OfferListener {
        public void onOfferUpdated(int state, int offerIndex);
    }

    DispatchApi jobClient;

    OfferSoundPlayer offerNotifier;

    OfferCache offerStore = new OfferCache();

    OfferLauncher responder;

    /**
     * A Handler created without a Looper argument binds to the constructing thread's Looper, so
     * listener callbacks and declineAllOffers run on that thread.
     */
    Handler handler = new Handler();

    /**
     * Static, so indexes keep increasing across instances; saveState writes it out, and the first
     * offer gets 1 since it is read before the increment.
     */
    private static int offerIndex = 1;

    final ArrayList<JobOfferManager.OfferListener> listeners = new ArrayList<JobOfferManager.OfferListener>();

    /**
     * Job ids waited for by watchJobs until JobManager reports the job through onJobUpdated.
     */
    HashSet<Long> pendingJobIds = new HashSet<Long>();

    DriverApp app;

    public JobOfferManager(DriverApp app) {
        this.app = app;
        this.jobClient = new DispatchApi(app.getErrorToaster());
        this.offerNotifier = new OfferSoundPlayer(app);
        this.responder = new OfferLauncher(offerStore, app, offerNotifier);
    }

    public void addListener(JobOfferManager.OfferListener listener) {
        synchronized (this.listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(JobOfferManager.OfferListener listener) {
        synchronized (this.listeners) {
            listeners.remove(listener);
        }
    }

    private JobOffer getOfferJob(int index) {
        app.offers2.JobOffer jo = this.getOffer(index);
        if (jo != null) {
            return jo.job;
        }
        return null;
    }

    /**
     * Finds an offer by offer type and job id.
     */
    private app.offers2.JobOffer findOffer(int offerType, long jobId) {
        // A job id match with a different offer type gives null, so an offer is identified by type
        // and id together.
        app.offers2.JobOffer offer = this.offerStore.findByJobId(jobId);
        if (offer != null && offer.job.offerType == offerType) {
            return offer;
        }
        return null;
    }

    public synchronized void saveState(HashMap<String, String> map) {
        map.put("jobOfferIndex", Integer.toString(offerIndex));
        responder.addStatusTo(map);
        offerNotifier.putStatus(map);
    }

    public synchronized void onOfferReceived(JobOffer jobOffer) {
        // An index is taken for every received offer, and a repeat of the same type and job id
        // replaces the old offer under a new index, so only one offer per job remains.
        int index = offerIndex++;
        log.info("Received job offer, index: {}, type: {}, id: {}", index, jobOffer.offerType, jobOffer.offerId);

        app.offers2.JobOffer offer = findOffer(jobOffer.offerType, jobOffer.offerId);
        if (offer != null) {
            removeOffer(offer.index);
        }
        // Defaults are a 60 second linger with no expiry flag; the auction config, given in
        // seconds, overrides both, and any failure reading it keeps the defaults.
        long liveTime = 60 * 1000;
        boolean hasExpires = false;
        try {
            DriverAppConfig.AuctionsFeature auctions = app.getSessionManager().getAppConfig().features.auctions;
            liveTime = ((long)auctions.post_close_linger_time) * 1000;
            hasExpires = auctions.close_responded;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        offer = new app.offers2.JobOffer(index, jobOffer, liveTime, hasExpires);
        this.offerStore.addOffer(offer);
        // A cancellable offer goes to the launcher queue; any other offer only plays the new-offer
        // sound.
        if (offer.isCancellable()) {
            responder.enqueue(offer.index);
        } else {
            offerNotifier.playNewOffer();
        }
        this.offerStore.removeExpired();
        notifyOfferListeners(5, index);
    }

    private void notifyOfferListeners(final int status, final int offerIndex) {
        this.handler.post(new Runnable() {
            public void run() {
                // Status values used in this class: 1 after a successful accept, 2 after a
                // decline, 3 after a failed accept, 4 on removal, 5 when an offer is received,
                // cancelled or answered.
                ArrayList<OfferListener> offerListeners = new ArrayList<OfferListener>();
                /*
                 * Take a copy in a safe fashion.
                 */
                synchronized (listeners) {
                    offerListeners.addAll(listeners);
                }
                for (OfferListener listener : offerListeners) {
                    listener.onOfferUpdated(status, offerIndex);
                }
            }
        });
    }

    private void notifyNewJob(HailedJob job) {
        User user = app.getSessionManager().getCurrentUser();
        if (user != null) {
            // A message goes out only when a user is logged in and the phone has more than 2
            // characters.
            if (user.phone.length() > 2) {
                String message = app.getString(R.string.New_Job) + ", " + app.getString(R.string.when) + ": "
                        + TimeFormats.formatTimestamp(job.scheduledTime);
                MessageSender.sender.send(user.phone, message);
            }
        }
    }

    /*
     * Accepts an offer by its index.
     */
    public synchronized void acceptOffer(int offerIndex) {
        // Without a session the call does nothing; state 2 is set before the request so
        // updateOfferStatus can tell the offer was accepted.
        if (app.getSessionManager().hasSession()) {
            app.offers2.JobOffer offer = this.getOffer(offerIndex);
            if (offer != null) {
                offer.setState(2);

                long tariffTimestamp = app.getJobController().getJobQueueTimestamp();

                // The index travels as the request cookie, and the offer stays in the store until
                // the response arrives.
                jobClient.postAcceptOffer(offer.job.offerType,
                        offer.job.offerId,
                        tariffTimestamp,
                        this,
                        new Integer(offerIndex));

                offerNotifier.removeOffer(offer.job);
            }
        }
    }

    /*
     * Declines all offers in the offer store.
     */
    public void declineAllOffers() {
        // Runs on the handler thread and copies the offers first, because declineOffer removes
        // offers from the store during the loop; any exception ends the loop silently.
        this.handler.post(new Runnable() {
            public void run() {
                try {
                    List<app.offers2.JobOffer> offers = new ArrayList<app.offers2.JobOffer>();
                    offerStore.collectOffers(offers);
                    for (app.offers2.JobOffer offer : offers) {
                        declineOffer(offer.index);
                    }
                } catch (Exception exc) {
                }
            }
        });
    }

    /*
     * Declines an offer by its index.
     */
    public synchronized void declineOffer(int offerIndex) {
        if (app.getSessionManager().hasSession()) {
            app.offers2.JobOffer offer = this.getOffer(offerIndex);
            // Only offers in state 0 or 2 can be declined; the offer is removed locally right
            // after the request is sent, without waiting for the response.
            if (offer != null && (offer.getState() == 0
                  || offer.getState() == 2)) {
                offer.setState(1);
                offer.accept();

                jobClient.postDeclineOffer(offer.job.offerType, offer.job.offerId, this, new Integer(offerIndex));

                notifyOfferListeners(2, offerIndex);

                removeOffer(offerIndex);
            }
        }
    }

    /*
     * Removes an offer while a session is active.
     */
    public synchronized void dismissOffer(int offerIndex) {
        if (app.getSessionManager().hasSession()) {
            removeOffer(offerIndex);
        }
    }

    /*
     * Drops every offer and watched job without telling the server, as when the session changes.
     */
    public synchronized void clear() {
        // Each offer goes through removeOffer, so listeners get status 4 for every one before the
        // store itself is emptied.
        List<app.offers2.JobOffer> offers = new ArrayList<app.offers2.JobOffer>();
        offerStore.collectOffers(offers);
        for (app.offers2.JobOffer offer : offers) {
            removeOffer(offer.index);
        }
        offerStore.clear();
        responder.reset();
        offerNotifier.clearOffer();
        pendingJobIds.clear();
    }

    /*
     * Dismisses offer ui without any further communication with the server.
     */
    public synchronized void dropOffer(int offerIndex) {
        // Same steps as removeOffer, except the store's removeExpired is not run afterwards.
        app.offers2.JobOffer offer = this.offerStore.getOffer(offerIndex);
        this.responder.removeOffer(offerIndex);
        if (offer != null) {
            notifyOfferListeners(4, offerIndex);
            offerNotifier.removeOffer(offer.job);
        }
    }

    /*
     * Dismisses an offer from the UI and queue.
     */
    public synchronized void cancelOffer(int offerIndex) {
        // Works without a session, and listeners get status 5 followed by status 4 from
        // removeOffer.
        app.offers2.JobOffer offer = this.getOffer(offerIndex);
        if (offer != null) {
            offer.accept();
            notifyOfferListeners(5, offerIndex);
            removeOffer(offerIndex);
        }
    }

    /**
     * Handles a job update only for jobs that are being watched.
     */
    public synchronized void onJobUpdated(HailedJob hailed) {
        // JobManager.updateJob calls this for every stored job, and only watched ids go further.
        if (this.pendingJobIds.contains(hailed.jobId)) {
            handleJobUpdate(hailed);
        }
    }

    private void handleJobUpdate(HailedJob hailed) {
        int newJobSettings = app.getSessionManager().getSettings().flags;

        // Flags 0 never send a message; otherwise bit 2 always sends, bit 1 sends when the driver
        // is AWAY, and failing both a running meter sends; e.g. flags 1, not away, meter running
        // sends through the last branch.
        if (newJobSettings != 0) {
            boolean doNotify = false;
            int avail = app.getJobController().getAvailabilityCode();

            if ((newJobSettings & 2) != 0) {
                doNotify = true;
            } else if ((newJobSettings & 1) != 0 && avail == AvailabilityStatus.AWAY.getCode()) {
                doNotify = true;
            } else if (app.getJobController().isMeterRunning()) {
                doNotify = true;
            }
            if (doNotify) {
                notifyNewJob(hailed);
            }

        }
        // Jobs carrying flag 32 or with sourceType 2, the value prepareNewJob sets, get no
        // positive sound.
        if (!hailed.hasFlag(32) && hailed.assignment.sourceType != 2) {
            this.offerNotifier.playPositive();
        }

        // One handled job empties the whole watch set, including ids still waiting.
        this.pendingJobIds.clear();
    }

    /**
     * An offer pushed through the server's message queue.
     */
    public void applyConfig(JobOffer jobOffer) {
        // Not synchronized itself, but onOfferReceived takes the lock.
        onOfferReceived(jobOffer);
    }

    /**
     * The result of an offer pushed by datagram (type 4): the offer type and job id, and the
     * response status.
     */
    public void onTransaction(int offerType, long jobId, int status) {
        updateOfferStatus(offerType, jobId, status);
    }

    /*
     * Updates an offer with a response status and removes it from the offer store.
     */
    public synchronized void updateOfferStatus(int offerType, long jobId, int status) {
        // An update for an offer not in the store is ignored.
        app.offers2.JobOffer offer = this.findOffer(offerType, jobId);
        if (offer != null) {

            int tariff = app.getJobController().getTariffGroupId();

            // Read before respond, which changes the state, so the previous state is still known.
            boolean wasAccepted = offer.getState() == 2;

            offer.respond(status, tariff);

            notifyOfferListeners(5, offer.index);

            // An accepted offer that ends in state 4 or 5 plays the negative sound; state 3 opens
            // the current job; the offer is removed in every case.
            if (wasAccepted && (offer.getState() == 4
                    || offer.getState() == 5)) {
                this.offerNotifier.playNegative();
            } else if (offer.getState() == 3) {
                app.switchToCurrentJob();
            }
            removeOffer(offer.index);
        }
    }

    /*
     * Requests an offer from the server.
     */
    public void requestOffer(int jobId) {
        // The job id is the cookie, so a GET_JOBOFFER retry in mapError repeats this call with it.
        jobClient.getJobOffer(jobId, this, new Integer(jobId));
    }

    /*
     * Removes an offer given its index in offer store.
     */
    private synchronized void removeOffer(int offerIndex) {
        app.offers2.JobOffer offer = this.offerStore.getOffer(offerIndex);
        // The launcher is told even when the store has no such offer; listeners and the sound
        // player only hear of offers that are found.
        responder.removeOffer(offerIndex);
        if (offer != null) {
            notifyOfferListeners(4, offerIndex);
            offerNotifier.removeOffer(offer.job);
        }
        this.offerStore.removeExpired();
    }

    /**
     * Drops the offers kept past their expiry, e.g. before a street hail job is created.
     */
    public synchronized void refresh() {
        this.offerStore.removeExpired();
    }

    public synchronized app.offers2.JobOffer getOffer(int index) {
        return this.offerStore.getOffer(index);
    }

    /**
     * Copies the store's offers into the caller's collection; the store itself is not changed.
     */
    public void loadOffers(Collection<app.offers2.JobOffer> offers) {
        this.offerStore.collectOffers(offers);
    }

    public OfferLauncher getResponder() {
        return this.responder;
    }

    public OfferSoundPlayer getNotifier() {
        return this.offerNotifier;
    }

    /**
     * Checks if there is a pending offer in the queue.
     *
     * @return true if a pending offer exists.
     */
    public boolean hasPendingOffer() {
        // Not synchronized; e.g. an offer in state 0 with expires 50,000 counts at server time
        // 40,000 but not at 50,000.
        ArrayList<app.offers2.JobOffer> offers = new ArrayList<>();
        this.offerStore.collectOffers(offers);
        long serverTime = SessionManager.serverTimeMillis();
        for (app.offers2.JobOffer offer : offers) {
            if (offer.getState() == 0 && serverTime < offer.job.expires) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized int mapError(String actionName, Object cookie, int reason) {
        switch (ActionParser.parse(actionName)) {
        case POST_ACCEPTOFFER:
            // The cookie is the offer index; with top flags the accept is sent again for the same
            // index, otherwise listeners get status 3, a toast is shown and the offer is removed.
            int offerId = (Integer) cookie;
            if (BitUtils.hasTopFlags(reason)) {
                acceptOffer(offerId);
            } else {
                notifyOfferListeners(3, offerId);
                Toast.makeText(app, R.string.Sorry_offer_has_expired, Toast.LENGTH_LONG).show();
                removeOffer(offerId);
            }
            break;
        case POST_DECLINEOFFER:
            offerId = (Integer) cookie;
            if (BitUtils.hasTopFlags(reason)) {
                declineOffer(offerId);
            } else {
                removeOffer(offerId);
            }
            break;
        case GET_JOBOFFER:
            // For GET_JOBOFFER the cookie holds the job id, not an offer index.
            offerId = (Integer)cookie;
            if (BitUtils.hasTopFlags(reason)) {
                requestOffer(offerId);
            } else {
                log.warn("couldn't get offer with id: {}", offerId);
            }
            break;
        default:
            break;
        }
        // The reason is returned unchanged in all cases.
        return reason;
    }

    /**
     * Handles successful server responses.
     */
    @Override
    public synchronized void onSuccess(String actionName, Object cookie, JsonObject2 response) {
        switch (ActionParser.parse(actionName)) {
        case POST_ACCEPTOFFER:
            int overlayId = ((Integer) cookie).intValue();
            // The response is applied to the job controller before listeners hear status 1.
            app.getJobController().applyJson(response);
            notifyOfferListeners(1, overlayId);

            JobOffer jobOffer = getOfferJob(overlayId);
            // Offers of type 2 stay in the store after acceptance; other types are removed.
            if (jobOffer != null && jobOffer.offerType != 2) {
                removeOffer(overlayId);
            }

            app.offers2.JobOffer offerInfo = this.getOffer(overlayId);
            // Opens the current job only when the offer is still found and reports itself open.
            if (offerInfo != null && offerInfo.isOpen()) {
                app.switchToCurrentJob();
            }
            break;
        case GET_JOBOFFER:
            overlayId = (Integer) cookie;
            try {
                // The job_offer object is parsed and handled like any received offer; a parse
                // failure is printed and nothing is added.
                JobOffer jobShape = new JobOffer(response.getObject("job_offer"));
                onOfferReceived(jobShape);
            } catch (JsonException je) {
                je.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    public synchronized void watchJobs(ArrayList<Long> jobIds) {
        for (final Long jobId : jobIds) {
            HailedJob storedJob = app.getJobManager().getJob(jobId);
            // A job already known is handled at once, which also empties the watch set; an unknown
            // id waits in pendingJobIds.
            if (storedJob != null) {
                handleJobUpdate(storedJob);
            } else {
                this.pendingJobIds.add(jobId);
            }
        }
    }

    public synchronized void unwatchJobs(ArrayList<Long> jobIds) {
        if (!this.pendingJobIds.isEmpty()) {
            for (final Long jobId : jobIds) {
                this.pendingJobIds.remove(jobId);
            }
        }
    }

    public synchronized void reset() {
        // Unlike clear, offers stay in the store and listeners are not notified.
        this.responder.reset();
        this.pendingJobIds.clear();
        this.offerNotifier.clearOffer();

        log.info("reset job offer manager");
    }

}
