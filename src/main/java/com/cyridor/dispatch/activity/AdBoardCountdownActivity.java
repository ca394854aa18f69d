/*
 * Counts down seconds on screen and finishes with RESULT_OK when time runs out, or with
 * RESULT_CANCELED from the cancel button. Each tick schedules a one-second wait on a single-thread
 * executor, which then posts to a main-looper handler whose handleMessage calls tick again.
 * secondsLeft and jobId are static, so reopening for the same job id resumes the count instead of
 * restarting it.
 */
package com.cyridor.dispatch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdBoardCountdownActivity extends DriverAppActivity {

	Context context;
	private TextView countdownText;
	private Button cancelButton;
	private static int secondsLeft;

	/**
	 * A shut-down executor rejects new tasks, so the field is cleared for scheduleTick to build a
	 * fresh one.
	 */
	private synchronized void cancelTimer() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	private static long jobId;
	
	private void updateCountdown() {
		countdownText.setText(secondsLeft + " " + getResources().getString(R.string.time_second_short));
		// Decremented after display: starting from 5 it shows 5 down to 1 a second apart, then 0
		// appears and tick finishes at once.
		secondsLeft--;
	}

	private void tick() {
		updateCountdown();
		if (secondsLeft >= 0) {
			scheduleTick(this);
		} else {
			cancelTimer();
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	private ScheduledThreadPoolExecutor executor;
	private synchronized void scheduleTick(final AdBoardCountdownActivity activity) {
		if (executor == null) {
			executor = new ScheduledThreadPoolExecutor(1);
		}
		executor.schedule(new Runnable() {
			@Override
			public void run() {
				activity.sendToHandler(this, 0);
			}
		}, 1, TimeUnit.SECONDS);
	}

	private Handler handler;
	protected void sendToHandler(Runnable runnable, int delay) {
		Message msg = handler.obtainMessage(delay, runnable);
		msg.sendToTarget();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adboard_countdown);
		
		context = getBaseContext();
		countdownText = (TextView)findViewById(R.id.adsBoardCountdown);
		cancelButton = (Button)findViewById(R.id.cancelAdsBoardButton);
		
		long newJobId = getIntent().getLongExtra("jobid", 0);
		// Integer division drops any remainder, e.g. 2500 ms gives 2 seconds.
		int delay = getIntent().getIntExtra("delay", 5000);
		if (newJobId != jobId) {
			// Restart the countdown only for a new job
			jobId = newJobId;
			secondsLeft = delay / 1000;
		}
		
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				tick();
			}
		};
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTimer();
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cancelTimer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the current value at once and restarts the chain of ticks that onPause stopped.
		tick();
	}
}
