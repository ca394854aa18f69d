/*
 * Drives automatic job state changes from location. When the driver has a session and the first
 * queued job is active, it builds an ordered queue of rules (wait, pob and an optional clearing
 * rule), polls the location every second and lets the first unfinished rule try to fire. A rule
 * that fires either applies its state at once or opens a countdown screen; countdown ticks, finish
 * and cancel are reported to registered listeners. Job and session callbacks re-run the gating, so
 * polling starts and stops with the job.
 */
package app.autostate;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.format.DateUtils;

import com.cyridor.common.driver.JobAutoStates;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.autostate.activity.AutoStateCountdownActivity;

import java.util.ArrayList;

import app.jobs.JobController;
import app.jobs.JobManager;
import app.jobs.SessionManager;

import app.geo.LocationSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.dispatch3.VehicleStatus;

import app.ralvimex.RalviMex;
import app.ralvimex.ClearingBubbleRule;
import app.ralvimex.DelayRule;
import app.ralvimex.ProximityRule;

public class JobAutoStateManager implements JobController.StateListener, SessionManager.SessionListener {

	public static final Logger log = LoggerFactory.getLogger("com.cyridor.driver.autostate.manager.JobAutoStateManager");

	/**
	 * Choice passed to onCountdownAction: CANCEL stops the countdown without applying the state,
	 * and FINISH applies it before the deadline is reached.
	 */
	public static enum CountdownAction {
		CANCEL, FINISH
	}

	/**
	 * Gets REFRESHED_COUNTDOWN about once a second while a countdown runs, then FINISHED_COUNTDOWN
	 * or CANCELLED_COUNTDOWN when it ends; the manager always passes null as data.
	 */
	public static interface CountdownListener {

		public static enum CountdownEvent {
			REFRESHED_COUNTDOWN, FINISHED_COUNTDOWN, CANCELLED_COUNTDOWN
		}

		public void onCountdownEvent(CountdownEvent event, Object data);

	}

	private DriverApp app;
	private SessionManager driverStatus;
	private LocationSource locationProvider;
	private JobController jobStates;
	private JobManager jobRepository;
	/**
	 * Ordered rule queue for the current job; it is rebuilt only when the job id changes, and its
	 * order decides which rule is tried next.
	 */
	private ArrayList<RalviMex> bubbles;

	private HailedJob currentJob;
	/**
	 * Id of the job the queue was built for; it is zeroed when gating fails, so the queue is
	 * rebuilt on the next pass.
	 */
	private long lastJobId;
	private JobAutoStates.AutoState waitState;
	private JobAutoStates.AutoState pobState;
	private JobAutoStates.AutoState clearingState;
	/**
	 * True while updateRunnable is scheduled; it keeps the runnable from being posted twice.
	 */
	private boolean checkingUpdates;
	/**
	 * Rule whose countdown is running or last ran; finish and cancel act on it, not on
	 * currentStateBubble.
	 */
	private RalviMex currentBubble;

	/**
	 * Blocks new rule attempts while a countdown runs; countdownEndMillis holds its wall-clock
	 * deadline.
	 */
	private boolean countdownActive;
	private long countdownEndMillis;

	/**
	 * Both handlers are created without a looper argument, so they post to the looper of the
	 * thread that constructs the manager.
	 */
	private Handler updateHandler = new Handler();

	private Runnable updateRunnable = new Runnable() {

		@Override
		public void run()
		{
			if (locationProvider != null)
			{
				checkLocationForUpdate(locationProvider.getLocation(), false);
			}

			// Reschedules itself every time; polling stops only when refreshUpdateChecking removes
			// the callback.
			updateHandler.postDelayed(updateRunnable, DateUtils.SECOND_IN_MILLIS);
		}

	};

	private Handler countdownHandler = new Handler();

	private Runnable countdownRunnable = new Runnable() {

		@Override
		public void run()
		{
			// Each tick checks the deadline and, through isCountdownExpired, also sends a refresh
			// event.
			if (isCountdownExpired())
			{
				finishCountdown();
			}
			else
			{
				countdownHandler.postDelayed(countdownRunnable, DateUtils.SECOND_IN_MILLIS);
			}
		}

	};

	/**
	 * First unfinished rule in the queue, and the only rule that location checks attempt.
	 */
	private RalviMex currentStateBubble;

	private ArrayList<CountdownListener> listeners = new ArrayList<CountdownListener>();

	public JobAutoStateManager(DriverApp app,
							   SessionManager driverStatus,
							   JobController jobStates,
							   JobManager jobRepository,
							   LocationSource locationProvider)
	{
		this.app = app;
		this.driverStatus = driverStatus;
		this.jobStates = jobStates;
		this.jobRepository = jobRepository;
		this.locationProvider = locationProvider;

		// Registers with both sources so that session and job-state events re-run
		// refreshUpdateChecking.
		driverStatus.addListener(this);
		this.jobStates.addListener(this);
		bubbles = new ArrayList<RalviMex>();
	}

	/**
	 * Keeps the current rule until it reports done, then scans the queue in order for the next
	 * unfinished one. For example, with wait done and pob pending, pob becomes current. If every
	 * rule is done it stays null, and the next check then stops polling.
	 */
	private void updateCurrentBubble()
	{
		if(currentJob != null)
		{
			if(currentJob.state!=null)
			{
				if(currentStateBubble == null || currentStateBubble.isDone())
				{
					currentStateBubble = null;
					int index = 0;
					for (RalviMex bubble : bubbles) {
						if (!bubble.isDone()) {
							currentStateBubble = bubble;
							log.info("set current state bubble to bubble with index {}", index);
							break;
						}
						index++;
					}
				}
			}
		}

	}

	/**
	 * Only one countdown runs at a time; further calls are ignored until finish or cancel clears
	 * the flag.
	 */
	private void beginCountdown(RalviMex bubble)
	{
		if (!countdownActive)
		{
			countdownActive = true;
			launchCountdown(bubble);
		}
	}

	/**
	 * Polling runs only when there is a session, the driver status is 1, the states load, the
	 * first queued job is active and a rule is still unfinished; if any of these fails, control
	 * falls through to stopping.
	 */
	private void refreshUpdateChecking()
	{
		boolean active = false;

		if(isOnline() && isJobStateReady() &&  loadStates())
		{
			currentJob = findActiveJob();

			if(currentJob!=null)
			{
				if(currentJob.isActive())
				{
					resetBubbleQueue();
					updateCurrentBubble();
					if(currentStateBubble!=null)
					{
						if(!checkingUpdates)
						{
							checkingUpdates = true;
							// Removing the callback before posting keeps the runnable from being
							// queued twice.
							updateHandler.removeCallbacks(updateRunnable);
							updateHandler.post(updateRunnable);
							log.info("started checking for updates");
						}

						active = true;
					}
				}
			}
		}
		else
		{
			// Forgets the job so that resetBubbleQueue rebuilds the rules next time, even if the
			// job id is the same.
			lastJobId = 0;
		}

		if(!active)
		{
			if(checkingUpdates)
			{
				checkingUpdates = false;
				updateHandler.removeCallbacks(updateRunnable);
				log.info("stopped checking for updates");
			}
		}
	}

	private boolean isCountdownExpired()
	{
		// Called once per tick, so listeners get REFRESHED_COUNTDOWN roughly every second.
		notifyListeners(CountdownListener.CountdownEvent.REFRESHED_COUNTDOWN, null);
		return System.currentTimeMillis() >= countdownEndMillis;
	}

	private void cancelCountdown()
	{
		log.info("cancelled countdown");

		currentBubble.check();

		// Cancelling never calls applyJobState, so the job keeps its current state.
		countdownActive = false;
		countdownHandler.removeCallbacks(countdownRunnable);
		notifyListeners(CountdownListener.CountdownEvent.CANCELLED_COUNTDOWN, null);
	}

	private void checkBubbleLocation(Location location, boolean ignoreFrequency)
	{
		if (!countdownActive)
		{
			// No rule is attempted while a countdown is running.
			int state = this.currentJob.state.state;
			GeoPoint geopoint = new GeoPoint(location.getLongitude(), location.getLatitude());
			// The rule decides from the job state and position whether it fires; ignoreFrequency
			// is passed through unchanged from the caller.
			boolean attempted = this.currentStateBubble.attempt(state, geopoint, ignoreFrequency);

			if (attempted)
			{
				if (this.currentStateBubble.hasCountdown())
				{
					beginCountdown(this.currentStateBubble);
				}
				else
				{
					applyJobState(this.currentStateBubble);
				}
			}
		}
	}

	private void launchCountdown(RalviMex bubble)
	{
		currentBubble = bubble;
		// getCountdown is in seconds: with 10 and a current time of T, the deadline is T + 10000
		// ms, and the countdown screen receives the same value.
		countdownEndMillis = System.currentTimeMillis() + bubble.getCountdown() * DateUtils.SECOND_IN_MILLIS;
		Intent i = new Intent(app.getApplicationContext(), AutoStateCountdownActivity.class);
		i.addFlags(277086212);
		i.putExtra("type", bubble.getRuleId());
		i.putExtra("countdown", countdownEndMillis);
		app.startActivity(i);
		// The first tick comes one second later, and the runnable reschedules itself until the
		// deadline.
		countdownHandler.postDelayed(countdownRunnable, DateUtils.SECOND_IN_MILLIS);
		log.info("showing countdown");
	}

	private void applyJobState(RalviMex bubble)
	{
		if (currentJob != null)
		{
			// Marking the rule done first lets the next updateCurrentBubble move on, so this rule
			// cannot fire twice.
			bubble.markDone();

			// 31 is the clearing state
			if(bubble.getRuleId() == 31)
			{
				app.getJobController().setOnline(currentJob.jobId,true);
				log.info("did job state change to state {} (clearing)", bubble.getRuleId());
			}
			else
			{
				// Automatic changes use AUTO_STATES, while requestState uses MANUAL.
				jobStates.setJobModeNoLocation(currentJob.jobId, bubble.getRuleId(), JobController.MeterStartMode.AUTO_STATES);
				log.info("did job state change to state {}", bubble.getRuleId());
			}

		}
	}

	private void finishCountdown()
	{
		log.info("finished countdown");

		// Applies the rule's state whether the deadline passed or the countdown was finished
		// early.
		applyJobState(currentBubble);
		countdownActive = false;
		countdownHandler.removeCallbacks(countdownRunnable);
		notifyListeners(CountdownListener.CountdownEvent.FINISHED_COUNTDOWN, null);
	}

	private boolean loadStates()
	{
		SessionManager.SessionConfig config = this.driverStatus.getSessionConfig();

		// Needs a config, its auto-state set and flag 8; states are looked up under the keys wait,
		// pob and clearing.
		if(config!=null && config.jobAutoStates!=null && config.hasFlag(8))
		{
			waitState = config.jobAutoStates.states.get("wait");
			pobState = config.jobAutoStates.states.get("pob");

			if(config.clearDistance>0)
			{
				clearingState = config.jobAutoStates.states.get("clearing");
			}

			// Ready when wait and pob exist and, if clearDistance is positive, clearing exists
			// too; with a clearDistance of 0, clearing is not required.
			return waitState!=null && pobState!=null && (config.clearDistance==0 || clearingState != null);
		}

		return false;
	}

	/**
	 * Only the first queue entry counts. It must be a job entry whose job is found in the
	 * repository, has an assignment and has a sourceType other than 2; otherwise the result is
	 * null.
	 */
	private HailedJob findActiveJob()
	{
		if(this.jobStates != null && this.jobRepository!=null)
		{
			VehicleStatus status = this.jobStates.getJobQueue();
			if(status!=null && status.entries != null && status.entries.size()>0 )
			{
				VehicleStatus.ScheduleEntry entry = status.entries.get(0);
				if(entry!=null && entry instanceof VehicleStatus.JobEntry)
				{
					VehicleStatus.JobEntry jobEntry = (VehicleStatus.JobEntry)entry;
					HailedJob job = jobRepository.getJob(jobEntry.jobId);
					if(job!=null && job.assignment!=null && job.assignment.sourceType != 2)
					{
						return job;
					}
				}
			}
		}

		return null;
	}

	private boolean isOnline()
	{
		return driverStatus.hasSession();
	}

	private boolean isJobStateReady()
	{
		return this.jobStates.getDriverStatus() == 1;
	}

	private void notifyListeners(CountdownListener.CountdownEvent event, Object data)
	{
		for (CountdownListener listener : listeners)
		{
			listener.onCountdownEvent(event, data);
		}
	}

	/**
	 * When no unfinished rule remains, this re-runs the gating, which then finds no rule and stops
	 * polling.
	 */
	private synchronized void checkLocationForUpdate(Location location, boolean ignoreFrequency)
	{
		if(checkingUpdates && currentJob!=null && location != null && currentJob.isActive())
		{
			updateCurrentBubble();
			if(currentStateBubble!=null)
			{
				checkBubbleLocation(location, ignoreFrequency);
			}
			else
			{
				refreshUpdateChecking();
			}
		}
	}

	/**
	 * Rebuilds only for a new job id. It adds a proximity rule for wait, a delay rule for pob, and
	 * a clearing rule when a clearing state is loaded, the destination has coordinates and
	 * sourceType is not 2.
	 */
	private void resetBubbleQueue()
	{
		if(lastJobId!=currentJob.jobId)
		{
			lastJobId = currentJob.jobId;
			currentStateBubble = null;
			bubbles.clear();
			bubbles.add(new ProximityRule(currentJob, waitState));
			bubbles.add(new DelayRule(currentJob, pobState));

			if(clearingState != null)
			{
				GeoPoint geopoint = currentJob.route.to;
				if(geopoint!=null && geopoint.hasCoordinates())
				{
					if(currentJob.assignment.sourceType!=2)
					{
						bubbles.add(new ClearingBubbleRule(currentJob, clearingState, this.app.getJobController()));
					}
				}
			}

			log.info("reset state bubble queue for job with id {}", lastJobId);
		}

	}

	/**
	 * Re-reads the active job and its state rules, e.g. after the job was edited.
	 */
	public synchronized void refresh()
	{
		refreshUpdateChecking();
	}

	/**
	 * The driver asks for a job state by hand: the active job moves to it (31 is clearing) and the
	 * rule waiting for that state is marked done, so it does not fire again.
	 */
	public synchronized void requestState(int state)
	{
		if (currentJob == null)
		{
			return;
		}
		if (state == 31)
		{
			app.getJobController().setOnline(currentJob.jobId, true);
		}
		else
		{
			jobStates.setJobModeNoLocation(currentJob.jobId, state, JobController.MeterStartMode.MANUAL);
		}
		if (currentStateBubble != null && currentStateBubble.getRuleId() == state)
		{
			currentStateBubble.markDone();
		}
		log.info("requested job state {}", state);
	}

	public synchronized void onBubbleStateChanged(int state)
	{
		// Reads from the app's location tracker rather than from locationProvider, and tolerates a
		// missing tracker or location.
		Location location = app.getLocationTracker()==null?null:app.getLocationTracker().getLocation();
		if(location!=null && currentStateBubble!=null && currentStateBubble.getRuleId() == state)
		{
			// Forces an attempt with ignoreFrequency set, but only when the changed state matches
			// the current rule's id.
			checkLocationForUpdate(location,true);
		}
	}

	public void addListener(CountdownListener listener)
	{
		// Duplicate registrations are ignored.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * Calls clearBubble on the first clearing rule in the queue and does nothing if the queue has
	 * none.
	 */
	public void finishCountdownBubble()
	{
		ClearingBubbleRule clearingBubbleRule = null;
		for (RalviMex rule : bubbles) {
			if(rule instanceof ClearingBubbleRule)
			{
				clearingBubbleRule = (ClearingBubbleRule)rule;
				break;
			}
		}

		if(clearingBubbleRule!=null)
		{
			clearingBubbleRule.clearBubble();
		}
	}

	@Override
	public void onStateChanged(int event, Object data) {
		switch(event)
		{
		case 1:
		case 2:
		case 3:
		case 10:
			// These job events re-evaluate the gating; all other event codes are ignored.
			refreshUpdateChecking();
			break;
		}
	}

	@Override
	public void onEvent(int event, Object data) {
		switch (event)
		{
		case 1:
		case 2:
			// These session events re-evaluate the gating; all other event codes are ignored.
			refreshUpdateChecking();
			break;
		}
	}

	public void removeListener(CountdownListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Ends the running countdown early, either cancelling it or finishing it.
	 */
	public void onCountdownAction(CountdownAction action)
	{
		switch (action)
		{
		case CANCEL:
			log.info("user requested countdown cancel");
			cancelCountdown();
			break;
		case FINISH:
			log.info("user requested countdown finish");
			finishCountdown();
			break;
		default:
			break;
		}
	}

}
