/*
 * Shows queued job offers one at a time, as an activity or, in the background on Android 10 and
 * later, as a full-screen notification. Callers enqueue offer indexes that point into the
 * OfferCache. A handler-posted launchTask launches the first queued offer that is still cached and
 * unexpired, but only while no index is active. It spaces launches through launchDeadline.
 * activate and deactivate claim and free the single active slot, and removeOffer drops an index
 * and reschedules; queue and index state is guarded by the launcher's monitor.
 */
package app.offers2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.JobOfferActivity;
import com.cyridor.driver.app.DriverApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import app.jobs.OfferSoundPlayer;
import app.jobs.SessionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferLauncher {
	private static final Logger log = LoggerFactory.getLogger(OfferLauncher.class);

	private NotificationManager notificationManager;

	/**
	 * Most recently launched index; removeStale drops queued indexes below it.
	 */
	int lastLaunchedIndex = 0;
	/**
	 * Index currently activated, 0 meaning none; launchTask does nothing while it is nonzero.
	 */
	int activeIndex = 0;
	/**
	 * Device time in millis before which launchOffer postpones the next launch.
	 */
	long launchDeadline = 0;

	/**
	 * Created without a Looper argument, so launchTask runs on the Looper of the thread that
	 * constructed the launcher.
	 */
	Handler handler;
	OfferCache offerCache;
	LinkedList<Integer> launchQueue = new LinkedList<>();
	DriverApp app;
	OfferSoundPlayer jobManager;

	public OfferLauncher(OfferCache offerCache, DriverApp app, OfferSoundPlayer jobManager) {
		this.offerCache = offerCache;
		this.handler = new Handler();
		this.app = app;
		this.jobManager = jobManager;

		// The channel used by showNotification exists only on Android 8 and later, so
		// notificationManager stays null below that.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.deleteNotificationChannel("tc-job-offers");

			String CHANNEL_ID = "tc-job-offers";
			CharSequence name = "job offers";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			notificationChannel.setDescription("incoming job offers");
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}


	/**
	 * The null check covers older Android; showNotification runs only on Android 10 and later,
	 * where the manager is set.
	 */
	private void cancelNotification(){
			if (notificationManager!=null)
				notificationManager.cancel(99);
	}



	/**
	 * Removing pending callbacks first keeps a single launchTask posted, so the newest delay wins;
	 * scheduleLaunch(1) after scheduleLaunch(5000) launches almost at once.
	 */
	private void scheduleLaunch(long delay) {
		handler.removeCallbacks(launchTask);
		handler.postDelayed(launchTask, delay);
	}

	/**
	 * With lastLaunchedIndex 7, queued 5 and 8 leave only 8; an index equal to it stays.
	 */
	private synchronized void removeStale() {
		for (Iterator<Integer> iter = launchQueue.iterator(); iter.hasNext();) {
			final Integer offerIndex = iter.next();
			if (offerIndex.intValue() < lastLaunchedIndex) {
				iter.remove();
			}
		}
	}

	Runnable launchTask = new Runnable() {
		// Launching records the index, sets a 5 s deadline and rechecks after 5.5 s. The launched
		// index stays queued, so if nothing activates it by then, run finds and relaunches it
		// while unexpired. Before the deadline, it reposts itself for the remaining time.
		private void launchOffer(int index) {
			final long deltaTime = launchDeadline - System.currentTimeMillis();
			if (deltaTime <= 0) {
				final JobOffer offer = offerCache.getOffer(index);
				if (offer!=null) {
					app.joboffer.JobOffer jo = offer.job;
					jobManager.startOffer(jo);
					lastLaunchedIndex = index;
					launchDeadline = System.currentTimeMillis() + 5000;
					// in the background on Android 10+ the offer is shown as a full-screen notification
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q && !app.isForeground()){
							showNotification(index,jo);
					}	else {
						launchActivity(index, jo);
					}
				} else {
					log.info("couldn't launch offer index: {}, no such offer", index);
				}
				scheduleLaunch(5500);
			} else {
				scheduleLaunch(deltaTime);
				log.info("delaying offer launch with {} ms", deltaTime);
			}
		}

		@Override
		public void run() {
			// Holds the same monitor as the public methods, walks the queue in order and drops
			// indexes missing from the cache or past their job expiry in server time. It launches
			// the first one left, and the deadline check in launchOffer uses device time.
			synchronized (OfferLauncher.this) {
				if (activeIndex == 0) {
					for (Iterator<Integer> iter = launchQueue.iterator(); iter.hasNext();) {

						final Integer i = iter.next();
						final int offerIndex = i.intValue();
						final JobOffer offer = offerCache.getOffer(offerIndex);
						if (offer == null) {
							iter.remove();
							log.info("removed deleted offer from launch queue, index: {}", i);
						} else if (SessionManager.serverTimeMillis() <= offer.job.expires) {
							launchOffer(offer.index);
							return;
						} else {
							iter.remove();
							log.info("removed timed out offer from launch queue, index: {}, type: {}, id: {}",
									offer.index, offer.job.offerType, offer.job.offerId);
						}
					}
					log.info("no more offers to launch");

				} else {
					log.info("not launching anything, offer index: {} is active", activeIndex);
				}
			}

		}
	};

	/**
	 * Succeeds only when the slot is empty, returning false if another index holds it; success
	 * also removes any offer notification.
	 */
	public synchronized boolean activate(int index) {
		if (activeIndex == 0) {
			activeIndex = index;
			log.info("activated offer index: {}", index);
			cancelNotification();
			return true;
		} else {
			log.info("couldn't activate offer index: {} as offer index {} is already active", index, activeIndex);
			return false;
		}
	}

	/**
	 * Writes diagnostics: active index, queue length, and for each queued index its state, offerId
	 * and milliseconds left to expiry (negative once expired), or MISSING when not cached.
	 */
	public synchronized void addStatusTo(HashMap<String, String> status) {
		status.put("jobOfferActiveIndex", Integer.toString(activeIndex));
		status.put("jobOfferCount", Integer.toString(launchQueue.size()));

		for (Integer i : launchQueue) {
			final JobOffer o = offerCache.getOffer(i);
			if (o!=null) {
				status.put("offer_" + i + "_state", Integer.toString(o.getState()));
				status.put("offer_" + i + "_id", Long.toString(o.job.offerId));
				status.put("offer_" + i + "_ttl", Long.toString(o.job.expires - SessionManager.serverTimeMillis()));
			} else {
				status.put("offer_" + i + "_state", "MISSING");
			}
		}
	}

	public synchronized int getLastLaunchedIndex() {
		return this.lastLaunchedIndex;
	}

	/**
	 * True when a queued, cached offer has a higher index than the one given and its job has not
	 * expired by server time.
	 */
	public synchronized boolean hasLaterOffer(int index) {
		for (Iterator<Integer> iter = launchQueue.iterator(); iter.hasNext();) {
			final JobOffer o = offerCache.getOffer(iter.next().intValue());
			if (o!=null && o.index > index && SessionManager.serverTimeMillis() < o.job.expires) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while this offer index is the one on screen.
	 */
	public synchronized boolean isActivated(int index) {
		// Index 0 never counts, since 0 marks an empty slot.
		return index != 0 && activeIndex == index;
	}

	/**
	 * Frees the slot only for the nonzero active index. Only an offer whose offerType is 1
	 * schedules the next launch here, 5 s later.
	 */
	public synchronized void deactivate(int index) {
		if (index != 0 && activeIndex == index) {
			this.activeIndex = 0;
			log.info("inactivated offer index: {}", index);
			JobOffer offer = offerCache.getOffer(index);
			if (offer != null) {
				if (offer.job.offerType == 1) {
					scheduleLaunch(5000);
				}
			}
			cancelNotification();
		} else {
			log.info("couldn't inactivate offer index {}, as offer index {} is already active", index, activeIndex);
		}
	}
	/**
	 * Uses fixed id 99, so a new offer replaces the previous notification, and cancelNotification
	 * removes it; the intent carries no index or job.
	 */
	void showNotification(int index,app.joboffer.JobOffer job){
		Intent resultIntent = new Intent(this.app.getApplicationContext(), DriverApp.resolveAlias(JobOfferActivity.class));
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23; with request code 0 and FLAG_UPDATE_CURRENT the same
		// PendingIntent is reused across offers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent lPendingIntent = PendingIntent.getActivity(this.app, 0, resultIntent, flags);

		android.app.Notification notification = new NotificationCompat.Builder(this.app, "tc-job-offers")
				.setSmallIcon(R.drawable.status_icon_free)
				.setContentTitle(this.app.getString(R.string.Incoming_Job))
				.setPriority(1)
				.setCategory(Notification.CATEGORY_CALL)
				.setOngoing(true)
				.setFullScreenIntent(lPendingIntent, true)

				.build();
		notificationManager.notify(99,notification);
		log.info("notifying offer, index: {}, type: {}, id: {}", index, job.offerType, job.offerId);
	}
	/**
	 * Starting from the application context requires FLAG_ACTIVITY_NEW_TASK; like the
	 * notification, the intent carries no offer data.
	 */
	void launchActivity(int index,app.joboffer.JobOffer job) {
		Intent launchIntent = new Intent(this.app.getApplicationContext(), DriverApp.resolveAlias(JobOfferActivity.class));
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_FROM_BACKGROUND);
		app.startActivity(launchIntent);
		log.info("launching offer, index: {}, type: {}, id: {}", index, job.offerType, job.offerId);
	}

	/**
	 * If the active offer's job expired by server time, removeOffer clears the slot and schedules
	 * a launch in 1000 ms. Only an active index with no cached offer, or no active index, gives
	 * the 1 ms launch here. removeStale runs last, so enqueueing 4 after 6 was launched drops 4
	 * again.
	 */
	public synchronized void enqueue(int index) {
			launchQueue.add(index);
			JobOffer activeOffer=null;
			if (this.activeIndex != 0) {
				activeOffer = this.offerCache.getOffer(this.activeIndex);
				if (activeOffer != null && SessionManager.serverTimeMillis() > activeOffer.job.expires) {
					this.removeOffer(this.activeIndex);
				}
				if (activeOffer==null) {
					this.activeIndex = 0;
					log.info("active offer doesn't exist, index: {}", this.activeIndex);
				}
			}
			if (activeOffer==null) {
				scheduleLaunch(1);
			}
			removeStale();
	}

	public synchronized void removeOffer(int index){
		// Boxing the argument makes LinkedList.remove(Object) drop the first matching value
		// instead of removing by position.
		launchQueue.remove(new Integer(index));

		if (activeIndex == index) {
			activeIndex = 0;
		}
		if (!launchQueue.isEmpty()) {
			scheduleLaunch(1000);
		}
	}

	/**
	 * A launchTask already posted is not removed; when it runs it finds an empty queue.
	 */
	public synchronized void reset() {
		this.lastLaunchedIndex = 0;
		this.activeIndex = 0;
		this.launchDeadline = 0;
		this.launchQueue.clear();
	}


}
