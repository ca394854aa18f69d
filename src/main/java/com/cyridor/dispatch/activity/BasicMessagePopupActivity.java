/*
 * Shows a message from the launching intent in a popup that wakes and unlocks the screen. onCreate
 * fills the text and button label, then acquires a screen-bright wake lock and disables the
 * keyguard. onDestroy releases the lock and re-enables the keyguard. The close button finishes
 * with RESULT_OK, while Back and Home key presses are swallowed.
 */
package com.cyridor.dispatch.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

public class BasicMessagePopupActivity extends DriverAppActivity {

	TextView fromView;
	TextView messageView;
	Button closeButton;
	
	PowerManager.WakeLock wakeLock;
	KeyguardManager.KeyguardLock keyguardLock;

	public void populateMessage() {
		String msg = getIntent().getStringExtra("msgtext");
		// Without msgtext, the sender and message views keep their layout defaults.
		if (msg != null) {
			((TextView)findViewById(R.id.act_msgpopup_from)).setText("Central");
			((TextView)findViewById(R.id.act_msgpop_text_tv)).setText(msg.toString());
		}
		
		String closeText = getIntent().getStringExtra("btntext");
		if (closeText != null) {
			closeButton.setText(closeText);
		} else {
			closeButton.setText(R.string.Close);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_popup);
		fromView = (TextView)findViewById(R.id.act_msgpopup_from);
		messageView = (TextView)findViewById(R.id.act_msgpop_text_tv);
		closeButton = (Button)findViewById(R.id.act_msgpopup_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		
		populateMessage();
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at once, and ON_AFTER_RELEASE keeps it on
		// briefly after release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|
			    PowerManager.ACQUIRE_CAUSES_WAKEUP|
			    PowerManager.ON_AFTER_RELEASE, "MsgPopup");
		wakeLock.acquire();
				
		KeyguardManager kg = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		keyguardLock = kg.newKeyguardLock("MsgPopup");
		keyguardLock.disableKeyguard();
	}

	

	@Override
	public void onDestroy() {
		wakeLock.release();
		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so Back does not close the popup; only the close button
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
