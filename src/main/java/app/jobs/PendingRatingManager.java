/*
 * Keeps a per-user queue of finished hailed jobs whose passengers still need a rating, persists it
 * in shared preferences and prompts the driver with a dialog on the most recently registered
 * activity. Each session event calls refresh, which reloads the queue when the user id changes and
 * empties it when the session ends. Adding, skipping or removing a rating saves the queue and
 * prompts again for the new head, and a successful server submission removes the rated job. The
 * pendingRatings list is also the lock that guards the queue and userId changes.
 */
package app.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.PassengerRatingActivity;

import app.callback.ErrorListener;
import app.callback.ResultCallback;
import app.dispatch3.HailedJob;
import dispatch.DispatchApi;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;

public class PendingRatingManager implements SessionManager.SessionListener {

	/**
	 * Null when no session is known; adding, skipping, removing, loading and saving do nothing
	 * while it is null.
	 */
	public Integer userId = null;
	public ArrayList<HailedJob> pendingRatings = new ArrayList<HailedJob>();

	/**
	 * Used as a stack: the last element is the activity the prompt is shown on.
	 */
	public ArrayList<Activity> activities = new ArrayList<Activity>();
	
	private Handler handler = new Handler(Looper.getMainLooper());

	private DriverApp app;
	private SessionManager session;
	private DispatchApi ratingClient;

	public PendingRatingManager(DriverApp app, SessionManager session, ErrorListener tokenListener) {
		this.app = app;
		this.session = session;
		session.addListener(this);
		ratingClient = new DispatchApi(tokenListener);

		// Loads a session that is already active without waiting for a session event.
		this.refresh();
	}

	public Activity getCurrentActivity() {
		if (this.activities.size() > 0) {
			return this.activities.get(this.activities.size() - 1);
		}
		else {
			return null;
		}
	}

	/**
	 * Forgets the activities the rating prompt could be shown on, as when the rating screen
	 * closes; the pending ratings stay.
	 */
	public void clear() {
		this.activities.clear();
	}

	/**
	 * Re-shows the prompt; the Later button posts it with a delay, and choosing to rate removes
	 * it.
	 */
	private Runnable showDialogTask = new Runnable() {

		@Override
		public void run() {
			showPendingRating();
		}
	};

	/**
	 * Does nothing without a current activity or with an empty queue. The dialog is built on the
	 * UI thread, and its buttons act on whatever job is at the head of the queue when they are
	 * pressed.
	 */
	public void showPendingRating() {
		final Activity current = getCurrentActivity();
		if (current != null) {
			if (pendingRatings != null && pendingRatings.size() > 0) {
				current.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (handler != null) {
									Log.d("TEST", "removeCallbacks in positiveClick");
									handler.removeCallbacks(showDialogTask);
								}
								try {
									Intent i = new Intent(current, DriverApp.resolveAlias(PassengerRatingActivity.class));
									// The head job goes to the rating screen as a JSON string; if
									// it cannot be serialized, it is dropped from the queue
									// instead, which also prompts for the next one.
									i.putExtra("job", pendingRatings.get(0).toJson().toString());
									current.startActivity(i);
								}
								catch (JsonException jsonException) {
									skipFirstRating();
								}
							}
						};

						DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								skipFirstRating();
							}
						};

						// "Later" and cancel both re-show the prompt 15000 ms later.
						final DialogInterface.OnClickListener neutralClick = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (handler != null) {
									Log.d("TEST", "removeCallbacks in neutralClick");
									handler.removeCallbacks(showDialogTask);
									Log.d("TEST", "postDelayed in neutralClick");
									handler.postDelayed(showDialogTask, 15000);
								}
							}
						};
						// The AppCompat dialog builder is used only for AppCompat activities,
						// since it needs an AppCompat theme; other activities get the platform
						// dialog.
						if (current instanceof AppCompatActivity) {
							new androidx.appcompat.app.AlertDialog.Builder(current).setMessage(R.string._alert_pending_rating_message).setPositiveButton(R.string._alert_pending_rating_yes, positiveClick).setNegativeButton(R.string._alert_pending_rating_never, negativeClick).setNeutralButton(R.string._alert_pending_rating_later, neutralClick).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									neutralClick.onClick(dialog, 0);
								}
							}).show();
						}
						else {
							AlertDialog.Builder b = new AlertDialog.Builder(current);
							b.setMessage(R.string._alert_pending_rating_message);
							b.setPositiveButton(R.string._alert_pending_rating_yes, positiveClick);
							b.setNegativeButton(R.string._alert_pending_rating_never, negativeClick);
							b.setNeutralButton(R.string._alert_pending_rating_later, neutralClick);
							b.setCancelable(false);
							b.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									neutralClick.onClick(dialog, 0);
								}
							});
							b.show();
						}
					}
				});
			}
		}
	}

	public void loadPending() {
		synchronized (pendingRatings) {
			pendingRatings.clear();

			if (this.userId != null) {

				// Stored format: one key per user id, whose value is a JSON array of job JSON
				// strings, as written by saveRatings; a missing key reads as an empty array.
				SharedPreferences prefs = app.getSharedPreferences("user_pending_ratings", Context.MODE_PRIVATE);

				try {
					JsonArray array = new JsonArray(prefs.getString(Integer.toString(userId), "[]"));

					for (int i = 0; i < array.length(); i++) {
						pendingRatings.add(new HailedJob(new JsonObject2(array.getString(i))));
					}
				}
				catch (Exception e) {
					// A malformed entry stops the load at that point, and the jobs read before it
					// are kept.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Drops the head, saves and prompts for the next. Does nothing without a user id or with an
	 * empty list.
	 */
	public void skipFirstRating() {
		synchronized (pendingRatings) {
			if (this.userId != null && !pendingRatings.isEmpty()) {
				pendingRatings.remove(0);
				saveRatings();
				showPendingRating();
			}
		}
	}

	/**
	 * Queues a finished job's passenger for rating, saves and prompts. A job without a passenger
	 * or one already pending is not added.
	 */
	public void addRating(HailedJob job) {
		synchronized (pendingRatings) {
			if (this.userId != null && job != null && job.client != null) {
				for (HailedJob pending : pendingRatings) {
					// Duplicates are detected by job id only, so a second job object with the same
					// id is ignored without saving or prompting.
					if (pending.jobId == job.jobId) {
						return;
					}
				}
				pendingRatings.add(job);
				saveRatings();
				showPendingRating();
			}
		}
	}

	public void removeRating(long jobId) {
		synchronized (pendingRatings) {
			if (this.userId != null) {
				for (int i = 0; i < pendingRatings.size(); i++) {
					if (pendingRatings.get(i).jobId == jobId) {
						pendingRatings.remove(i);
						saveRatings();
						showPendingRating();
						break;
					}
				}
			}
		}
	}

	public void saveRatings() {
		synchronized (pendingRatings) {
			if (this.userId != null) {
				SharedPreferences prefs = app.getSharedPreferences("user_pending_ratings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				JsonArray array = new JsonArray();

				for (HailedJob job : pendingRatings) {
					try {
						array.put(job.toJson().toString());
					}
					catch (JsonException e) {
						e.printStackTrace();
					}
				}

				editor.putString(Integer.toString(userId), array.toString());
				// commit writes synchronously, so the preferences hold the new queue before this
				// returns.
				editor.commit();
			}
		}
	}

	public interface RatingCallback {

		public void onFailure();

		public void onSuccess();
	}

	/**
	 * On success the callback is told first, and only then is the job removed; removeRating also
	 * saves and prompts for the next pending job. On error the job stays queued.
	 */
	public void submitRating(final long jobId, int rating, String comment, final RatingCallback callback) {
		/* submit to server */
		this.ratingClient.postPassengerJobRating(jobId, rating, comment, new ResultCallback() {

			@Override
			public int mapError(String event, Object tag, int errorCode) {
				callback.onFailure();
				return 0;
			}

			@Override
			public void onSuccess(String event, Object tag, JsonObject2 response) {
				callback.onSuccess();
				removeRating(jobId);
			}
		});
	}

	public void refresh() {
		synchronized (pendingRatings) {
			if (session.hasSession() && session.getSession() != null) {
				/* check if user has changed */
				if (this.userId == null || this.userId != session.getSession().userId) {
					this.userId = session.getSession().userId;
					loadPending();
					showPendingRating();
				}
			}
			else {
				/* no session */
				userId = null;
				// Only the in-memory queue is cleared; the stored queue stays in preferences and
				// is reloaded when a session for the same user id returns.
				pendingRatings.clear();
			}
		}
	}

	@Override
	public void onEvent(int event, Object data) {
		refresh();
	}
}
