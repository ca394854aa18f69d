/*
 * Holds the jobs known for the current session and the local state changes layered over them, and
 * tells registered listeners when either changes. Server job arrays pass through updateJobs and
 * updateJob, which merge data into stored jobs, refetch incomplete jobs with limited retries, and
 * hand offered jobs and every stored job to the JobOfferManager. Task queue items pass through
 * applyUpdates into OverlayState entries in jobStates, and getJob reads an overlay before the
 * stored job. A job prepared locally has id -1 and is kept apart in newJob. requestAccount wraps
 * the account lookup callback in an RxJava Single.
 */
package app.jobs;

import com.cyridor.common.data.job.offer.JobOfferExtra;
import com.cyridor.driver.app.DriverApp;

import actions.ActionParser;
import app.callback.ResultCallback;
import app.command.TaskQueue;
import app.commands.HandlerTask;
import app.commands.JobFinishTask;
import app.commands.LongIdTask;
import app.dispatch3.BitUtils;
import app.dispatch3.Client;
import app.dispatch3.HailedJob;
import app.dispatch3.UserIdentity;
import app.galmemex.DispatchDatabase;
import app.joboffer.JobOffer;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;
import app.queue.OverlayState;
import app.serialize.CrashReporter;
import dispatch.DispatchApi;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobManager implements ResultCallback {

    private static final Logger log = LoggerFactory.getLogger("JobManager");

    public static interface Listener {
        void onStatusChanged(int flags);
    }

    DispatchApi jobClient;

    SessionManager session;

    /**
     * Jobs as last merged from the server, keyed by job id; updateJob keeps the first stored
     * object and merges later data into it.
     */
    HashMap<Long, HailedJob> jobs = new HashMap<Long, HailedJob>();

    /**
     * Local overlays keyed by job id; an entry lives only while its OverlayState reports itself
     * overridden, otherwise it is dropped.
     */
    HashMap<Long, OverlayState> jobStates = new HashMap<>();

    HailedJob newJob = null;

    /**
     * Offer deadline last offered per job id, so the same job is offered again only when its
     * deadline value changes.
     */
    HashMap<Long, Long> offeredAt = new HashMap<Long, Long>();

    ArrayList<Listener> listeners = new ArrayList<Listener>();

    private DriverApp app;

    public JobManager(DriverApp app, DispatchDatabase jobStore) {
        this.jobClient = new DispatchApi(app.getErrorToaster());

        this.session = app.getSessionManager();

        this.app = app;
    }

    /**
     * Items are applied with notify false and listeners hear once at the end, instead of once per
     * item.
     */
    public void applyUpdates(TaskQueue queue, boolean notify) {
        for (TaskQueue.QueueItem item : queue.items) {
            applyUpdate(item, false);
        }
        if (notify) {
            notifyListeners(1);
        }
    }

    public static class AccountResult {
        public Client account;
        public boolean signatureRequired;
    }

    public void applyUpdate(TaskQueue.QueueItem item, boolean notify) {
        // Only order 1 is handled, and such an item must be a LongIdTask since it is cast without
        // a check.
        switch (item.order) {
        case 1:
            applyJobUpdate((LongIdTask)item, notify);
            break;
        }
    }

    public void applyJobUpdate(LongIdTask job, boolean notify) {
        // Priority 0x01 sets the overlay level from the task's code; priority 0x06 sets level 4
        // for the finished job; other priorities are ignored.
        switch (job.priority)  {
            case 0x01:
                HandlerTask ht = (HandlerTask)job;
                updateJobState(ht.id, ht.code, notify);
                break;
            case 0x06:
                JobFinishTask fjt = (JobFinishTask)job;
                updateJobState(fjt.id, 4, notify);
                break;
            default:
                break;
        }
    }

    /**
     * Removes stored jobs and their overlays together without notifying listeners.
     */
    public void removeJobs(Collection<Long> jobsToRemove) {
        for (Long id : jobsToRemove) {
            jobs.remove(id);
            jobStates.remove(id);
        }
    }

    public void clearCurrentJob() {
        this.newJob = null;
    }

    /**
     * Prepares a new job: assigns a temporary job id and the owning company id
     * and keeps it as the current new job.
     */
    public HailedJob prepareNewJob(HailedJob newJob, UserIdentity currentUser) {
        // With no user nothing is changed and null is returned; otherwise id -1 makes getJob
        // return this object, and sourceType 2 is the value JobOfferManager.handleJobUpdate checks
        // to skip its positive sound.
        if (currentUser == null) {
            return null;
        }
        newJob.companyId = currentUser.companyId;
        newJob.jobId = -1;
        newJob.assignment.sourceType = 2;
        this.newJob = newJob;
        return newJob;
    }

    public void addListener(Listener listener) {
        synchronized (this.listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (this.listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Carries the job ids and remaining attempts as the request cookie, so mapError can retry the
     * same request.
     */
    class JobRetry {

        final ArrayList<Long> jobIds;
        int retries;

        public JobRetry(ArrayList<Long> jobIds, int retries) {
            this.jobIds = jobIds;
            this.retries = retries;
        }

        public void retry() {
            // The counter drops before the check, so a JobRetry built with 5 sends at most 4
            // requests: 5 to 4 sends, then each failure retry goes 4 to 3, 3 to 2, 2 to 1, and 1
            // to 0 stops.
            this.retries -= 1;
            if (retries > 0) {
                jobClient.getJobs(jobIds, JobManager.this, this);
            }
        }

    }

    @Override
    public int mapError(String actionName, Object cookie, int reason) {
        // Only a failed GET_JOBS whose reason has the top flags is retried, and only while a
        // session exists; the reason is returned unchanged in all cases.
        switch (ActionParser.parse(actionName)) {
        case GET_JOBS:
            if (BitUtils.hasTopFlags(reason)) {
                if (session.hasSession() && cookie instanceof JobRetry) {
                    ((JobRetry) cookie).retry();
                }
            }
            break;
        default:
            break;
        }
        return reason;
    }

    /**
     * Clears all cached job states.
     *
     * @param notifyListeners
     */
    public void clearJobStates(boolean notifyListeners) {
        // Without overlays getJob falls back to the stored server jobs.
        this.jobStates.clear();
        if (notifyListeners) {
            notifyListeners(1);
        }
    }

    @Override
    public void onSuccess(String actionName, Object cookie, JsonObject2 response) {
        try {
            switch (ActionParser.parse(actionName)) {
            case GET_JOBS:
                // Listeners hear flag 1 from updateJobs and then flag 2; if the jobs array cannot
                // be read the exception is printed and no listener is notified.
                updateJobs(response.getArray("jobs"), true);
                notifyListeners(2);
                break;
            default:
                break;
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    public void updateJobs(JsonArray jobsArray, boolean notify) {
        // Each element is parsed on its own, so a malformed job is printed and skipped while the
        // rest are still applied.
        for (int i = 0; i < jobsArray.length(); i++) {
            try {
                HailedJob job = new HailedJob(jobsArray.getObject(i));
                if (job.isActive()) {
                    // For an active job, settings flag 2048 makes the location tracker flush
                    // before the job is stored.
                    if (app.getSessionManager().getSettings().hasFlag(2048)) {
                        app.getLocationTracker().flush();
                    }
                }
                updateJob(job);
            } catch (JsonException je) {
                je.printStackTrace();
            }
        }
        if (notify) {
            notifyListeners(1);
        }
    }

    private void updateJob(HailedJob job) {

        HailedJob stored = jobs.get(job.jobId);
        // An unknown job is stored only when complete and assigned; otherwise its full data is
        // requested with up to 4 attempts and job becomes null, so none of the steps below run for
        // it.
        if (stored == null) {
            if (job.isComplete() && job.assignment != null) {
                jobs.put(job.jobId, job);
            } else {
                if (session.hasSession()) {
                    ArrayList<Long> jobIds = new ArrayList<Long>();
                    jobIds.add(job.jobId);
                    JobRetry retries = new JobRetry(jobIds, 5);
                    retries.retry();
                }
                job = stored;
            }
        } else {
            // Merging into the stored object keeps its identity, so references held elsewhere see
            // the new data.
            stored.mergeFrom(job);
            job = stored;
        }

        if (job != null) {
            OverlayState state = this.jobStates.get(job.jobId);
            if (state != null) {
                // The overlay is rebased on the fresh server job and removed when it no longer
                // overrides anything.
                state.setSource(job);
                if (!state.isOverridden()) {
                    this.jobStates.remove(job.jobId);
                }
            }

            if (job.hasFlag(32)) {
                addOffer(job);
            }

            // Logging is wrapped so that any failure while formatting cannot stop the offer
            // manager from receiving the update below.
            try {
                if (job.stopTimes != null) {
                    log.info(String.format(
                            "updated server job, id: %d, sched: %d, arr: %d, pob: %d, jobqts: %d",
                            job.jobId,
                            job.scheduledTime / 1000,
                            job.stopTimes.arrival / 1000,
                            job.stopTimes.pickup / 1000,
                            (app.getJobController() != null ? app.getJobController().getJobQueueTimestamp()
                                    : 0) / 1000));
                }
            } catch (Throwable th) {

            }

            app.getJobOfferManager().onJobUpdated(job);
        }
    }

    private HailedJob getCachedJob(long jobId) {
        OverlayState state = this.jobStates.get(jobId);
        if (state != null) {
            return state.getResult();
        }
        return null;
    }

    /**
     * Single.create defers the request until subscription, and each subscription sends its own
     * request.
     */
    public Single<JobManager.AccountResult> requestAccount(final HailedJob job) {
        return Single.create(new SingleOnSubscribe<JobManager.AccountResult>() {
            @Override
            public void subscribe(final SingleEmitter<JobManager.AccountResult> emitter) {
                jobClient.getAccountById(job.assignment.accountId, new ResultCallback() {

                    @Override
                    public int mapError(String actionName, Object cookie, int errorCode) {
                        emitter.onError(new Exception("Failed to get account, error: " + errorCode));
                        return 0;
                    }

                    @Override
                    public void onSuccess(String actionName, Object cookie, JsonObject2 response) {
                        // Success needs the GET_ACCOUNT action and a readable account; anything
                        // else, including a JSON error, ends in the "No such account." error
                        // below.
                        if (actionName.equals(ActionParser.GET_ACCOUNT.action)) {
                            try {
                                JsonObject2 accObj = response.getObject("account");
                                Client client = new Client();
                                client.readJson(accObj);
                                JobManager.AccountResult accRes = new JobManager.AccountResult();
                                accRes.account = client;
                                // signatureRequired stays false when the meta object or its
                                // require_signature key is absent.
                                if (response.has("meta")) {
                                    JsonObject2 meta = response.getObject("meta");
                                    if (meta.has("require_signature")) {
                                        accRes.signatureRequired = meta.getBoolean("require_signature");
                                    }
                                }
                                emitter.onSuccess(accRes);
                                return;
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }
                        emitter.onError(new Exception("No such account."));
                    }
                });
            }
        });
    }

    public Single<JobManager.AccountResult> checkCustomerAccount(final HailedJob job) {
        return requestAccount(job);
    }

    public HailedJob findJob(long jobId) {
        return getJob(jobId);
    }

    /**
     * Jobs belong to a session: a new or ended session starts with no jobs.
     */
    public void setSession(UserIdentity identity) {
        // The identity argument is not read; any session change empties jobs, overlays, offer
        // records and the new job, then notifies flag 1.
        jobs.clear();
        jobStates.clear();
        offeredAt.clear();
        newJob = null;
        notifyListeners(1);
    }

    public HailedJob getStoredJob(long jobId) {
        return jobs.get(jobId);
    }

    public HailedJob getJob(long jobId) {
        // Id -1 always means the locally prepared job, which may be null; for other ids an overlay
        // result wins over the stored job.
        if (jobId == -1) {
            return this.newJob;
        } else {
            HailedJob cachedJob = getCachedJob(jobId);
            if (cachedJob == null) {
                return getStoredJob(jobId);
            }
            return cachedJob;
        }
    }

    private void notifyListeners(int flags) {
        // size remembers the list length before each call so a listener that removed itself can be
        // detected; the lock is reentrant, so a listener calling removeListener on the same thread
        // does not block.
        int size = this.listeners.size();
        for (int i = 0; i < this.listeners.size(); ) {
            synchronized (this.listeners) {
                if (this.listeners.get(i) != null) {
                    this.listeners.get(i).onStatusChanged(flags);
                }
                // Stay on the same index when the notified listener removed itself.
                if (this.listeners.size() >= size) {
                    // Example: listeners A, B, C and A removes itself during its call, so size
                    // goes from 3 to 2, i stays 0 and B, now at index 0, is called next instead of
                    // being skipped.
                    i += 1;
                }
                size = this.listeners.size();
            }
        }
    }

    private void updateJobState(long jobId, int jobState, boolean notify) {
        // An overlay is created only for a job already stored; for an unknown id nothing changes,
        // but listeners are still notified when notify is set.
        OverlayState state = this.jobStates.get(jobId);
        if (state == null) {
            HailedJob sourceJob = getStoredJob(jobId);
            if (sourceJob != null) {
                state = new OverlayState(sourceJob);
                this.jobStates.put(jobId, state);
            }
        }
        if (state != null) {
            state.setLevel(jobState);
            if (!state.isOverridden()) {
                this.jobStates.remove(jobId);
            }
        }
        if (notify) {
            notifyListeners(1);
        }
    }

    private void addOffer(HailedJob job) {
        // The assignment time is treated as the offer deadline: for a deadline of 1,000,000 ms and
        // a server time of 970,000 ms, 30,000 ms remain and the offer proceeds.
        long offerExpires = job.assignment.vehicleAssignedWhen - SessionManager.serverTimeMillis();
        if (offerExpires > 0) {
            // A repeated update with the same deadline is skipped; a new deadline value for the
            // same job makes a new offer.
            if (offeredAt.get(job.jobId) == null ||
                    offeredAt.get(job.jobId).longValue() != job.assignment.vehicleAssignedWhen) {
                offeredAt.put(job.jobId, job.assignment.vehicleAssignedWhen);
                JobOfferExtra extra;
                try {
                    extra = new JobOfferExtra();
                    JsonObject2 obj = job.getExtra().toJson();
                    // Missing capacity fields default to 1 passenger, 0 bags and 0 wheelchairs,
                    // and both times are converted from milliseconds to seconds.
                    extra.caps.ppl = obj.optInt("passengers", 1);
                    extra.caps.bags = obj.optInt("bags", 0);
                    extra.caps.wc = obj.optInt("wc", 0);
                    extra.times.created = (int) (job.filedTime / 1000);
                    extra.times.eta = (int) (job.assignment.endWhen / 1000);
                } catch (Exception exc) {
                    CrashReporter.logError("Failed to get JobOfferExtra.", exc);
                    exc.printStackTrace();
                    // Any failure while building the extra leaves a default JobOfferExtra so the
                    // offer is still sent.
                    extra = new JobOfferExtra();
                }
                JobOffer offer = new JobOffer(
                        1,
                        1,
                        job.jobId,
                        job.scheduledTime,
                        job.client,
                        job.route,
                        extra,
                        job.getExtra().info,
                        job.assignment.sourceType,
                        job.assignment.vehicleAssignedWhen);

                offer.setStatusFlags(job.state.status);

                app.getJobOfferManager().onOfferReceived(offer);

                // Keys are copied into an array first so entries can be removed from the map while
                // looping without a ConcurrentModificationException.
                Long[] jobIds = new Long[this.offeredAt.keySet().size()];
                jobIds = this.offeredAt.keySet().toArray(jobIds);
                for (Long jobId : jobIds) {
                    // Records whose deadline is more than 5 minutes (300,000 ms) in the past are
                    // pruned, and only when a new offer has just been made.
                    if (this.offeredAt.get(jobId).longValue() < SessionManager.serverTimeMillis() - 5 * 60 * 1000) {
                        this.offeredAt.remove(jobId);
                    }
                }
            } else {
                log.info("Not adding offer already in map: {}", job.jobId);
            }
        } else {
            log.info("Not adding offer for timed out job: {}, remaining time: {} ms", job.jobId, offerExpires);
        }
    }

}
