/*
 * Full-screen countdown shown while an automatic job state change is pending. onCreate reads the
 * state type and the end time from the intent, registers with the JobAutoStateManager and renders
 * the screen. Refresh events re-render the title and the seconds left, and finished or cancelled
 * events close the screen. Buttons and mapped keys send FINISH or CANCEL back to the manager, and
 * the listener is removed in onDestroy.
 */
package com.cyridor.driver.autostate.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.autostate.JobAutoStateManager;
import app.keys.KeyAction;

public class AutoStateCountdownActivity extends DriverAppActivity implements JobAutoStateManager.CountdownListener {
	private DriverApp app;
	private TextView titleView, timeView;
	private int stateType;
	private long countdownEnd;
	private Button abortButton, nowButton;


	private void updateDisplay() {
		// Only types 2, 3 and 31 set a title; any other type leaves the layout's text.
		if(stateType == 2) {
			titleView.setText(R.string.auto_state_wait);
		} else if(stateType == 3) {
			titleView.setText(R.string.auto_state_pob);
		} else if(stateType == 31) {
			titleView.setText(R.string.auto_state_clearing);
		}

		// countdownEnd is compared against wall-clock milliseconds, so it must be an
		// epoch-millisecond time; an end already past shows 0.
		long msLeft = countdownEnd - System.currentTimeMillis();
		if(msLeft < 0)
			msLeft = 0;

		// Rounding up keeps the display from showing 0 while time remains; for example, 1500 ms
		// shows 2 and 1 ms shows 1.
		int timeSec = (int)Math.ceil(msLeft / 1000.0);
		timeView.setText(Integer.toString(timeSec));
	}

	public void abortAutoState() {
		this.app.getJobAutoStateManager().onCountdownAction(JobAutoStateManager.CountdownAction.CANCEL);
	}

	public void finishNow() {
		this.app.getJobAutoStateManager().onCountdownAction(JobAutoStateManager.CountdownAction.FINISH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setWindowAnimations(0);

		app = ((DriverApp)getApplicationContext());

		setContentView(R.layout.activity_auto_state_countdown);

		// Both values are read from getExtras(), so the starting intent must carry an extras
		// bundle.
		stateType = this.getIntent().getExtras().getInt("type");
		countdownEnd = this.getIntent().getExtras().getLong("countdown");

		titleView = (TextView)this.findViewById(R.id.auto_state_countdown_title_text_view);
		timeView = (TextView)this.findViewById(R.id.auto_state_countdown_time_text_view);
		abortButton = (Button)this.findViewById(R.id.auto_state_countdown_abort_button);
		nowButton = (Button)this.findViewById(R.id.auto_state_countdown_now_button);

		abortButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				abortAutoState();
			}
		});

		// When abort is disabled, the abort button is hidden and DECLINE key presses finish
		// instead.
		abortButton.setVisibility(this.app.getSessionManager().getAutoStateSettings().isAbortDisabled()? View.GONE : View.VISIBLE);

		nowButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishNow();
			}
		});

		// Events are received from create until destroy, so an end event sent while paused still
		// closes the screen.
		this.app.getJobAutoStateManager().addListener(this);
		updateDisplay();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and Home are consumed so neither can dismiss the countdown.
		if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			return true;
		}
		
    	DriverApp app = (DriverApp)this.getApplication();
    	for(KeyAction action : app.getSessionManager().getKeyMapper().getActions(keyCode, event)) {
			switch(action) {
			case ACCEPT:
				// Only the first key-down acts; repeats and key-up events of a mapped key are
				// still consumed, but without acting.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount()==0)) {
					finishNow();
				}
				return true;
			case DECLINE:
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount()==0)) {
					if (app.getSessionManager().getAutoStateSettings().isAbortDisabled())
						finishNow();
					else
						abortAutoState();
				}
				return true;
			default:
				break;
			}
    	}

		// Keys without an ACCEPT or DECLINE mapping get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		this.app.getJobAutoStateManager().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onCountdownEvent(JobAutoStateManager.CountdownListener.CountdownEvent event, Object data) {
		switch (event) {
			case REFRESHED_COUNTDOWN:
				updateDisplay();
				break;
			case FINISHED_COUNTDOWN:
			case CANCELLED_COUNTDOWN:
				this.finish();
				break;
		}
	}

}
