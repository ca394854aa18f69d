/*
 * Shows a full-screen warning about location tracking, the mobile network or mock locations,
 * chosen by the integer "type" extra. It wakes the device and lifts the keyguard so the warning
 * appears over a locked screen. onCreate binds the views and their click handlers, takes a screen
 * wake lock and a keyguard lock, then calls applyType to fill the texts and pick which buttons
 * show; onDestroy gives both locks back. Every button closes the popup, and the two settings
 * buttons then open the system location or developer settings.
 */
package com.cyridor.dispatch.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

public class VerificationPopupActivity extends DriverAppActivity {

	DriverApp driverApp;

	TextView titleTextView;
	TextView messageTextView;
	Button okButton;
	Button locationServicesButton;
	Button developerOptionsButton;
	Button cancelButton;

	LinearLayout singleButtonLayout;
	LinearLayout doubleButtonsLayout;

	PowerManager.WakeLock wakeLock;
	KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Read from the "type" intent extra with 0 as default; applyType has cases for values 1 to 6.
	 */
	int type;

	/**
	 * Sets the texts for the current type and derives four visibility switches from three flags.
	 * Example: type 5 hides the title, shows the two-button row, shows the developer options
	 * button and hides the location services button. A type outside 1 to 6 matches no case, so no
	 * text is set and the defaults show the title and the single-button row.
	 */
	public void applyType() {
		boolean hasTitle = true;
		boolean hasDoubleButtons = false;
		boolean hasDeveloperOptionsButton = false;

		switch (type) {
			case 1:
				titleTextView.setText(R.string.your_shift_has_ended);
				messageTextView.setText(R.string.gps_tracking_must_be_enabled_at_all_times);
				hasTitle = true;
				hasDoubleButtons = false;
				hasDeveloperOptionsButton = false;
				break;
			case 2:
				titleTextView.setText(R.string.your_shift_has_ended);
				messageTextView.setText(R.string.gps_tracking_must_be_enabled);
				hasTitle = true;
				hasDoubleButtons = true;
				hasDeveloperOptionsButton = false;
				break;
			case 3:
				messageTextView.setText(R.string.gps_tracking_must_be_enabled);
				hasTitle = false;
				hasDoubleButtons = true;
				hasDeveloperOptionsButton = false;
				break;
			case 4:
				titleTextView.setText(R.string.No_mobile_network);
				messageTextView.setText(R.string.You_must_connected_to_a_mobile_network_to_use_this_app);
				hasTitle = true;
				hasDoubleButtons = false;
				hasDeveloperOptionsButton = false;
				break;
			case 5:
				// Types 5 and 6 join two strings with a blank line between them.
				messageTextView.setText(this.getString(R.string.gps_tracking_must_not_be_mock_locations) + "\n\n" + this.getString(R.string._mock_locations_disable));
				hasTitle = false;
				hasDoubleButtons = true;
				hasDeveloperOptionsButton = true;
				break;
			case 6:
				messageTextView.setText(this.getString(R.string.mock_locations_must_be_disabled) + "\n\n" + this.getString(R.string._mock_locations_disable));
				hasTitle = false;
				hasDoubleButtons = true;
				hasDeveloperOptionsButton = true;
				break;
		}

		titleTextView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);

		doubleButtonsLayout.setVisibility(hasDoubleButtons ? View.VISIBLE : View.GONE);
		// These two rows are always opposites, so exactly one of them is visible.
		singleButtonLayout.setVisibility(hasDoubleButtons ? View.GONE : View.VISIBLE);
		developerOptionsButton.setVisibility(hasDeveloperOptionsButton ? View.VISIBLE : View.GONE);
		// Likewise exclusive: the location services button shows only when the developer options
		// button is hidden.
		locationServicesButton.setVisibility(hasDeveloperOptionsButton ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.driverApp = (DriverApp) this.getApplicationContext();

		setContentView(R.layout.activity_verification_popup);

		// Read before the views are bound because applyType, called at the end of onCreate, needs
		// both the type and every view found below.
		type = getIntent().getIntExtra("type", 0);

		titleTextView = (TextView) findViewById(R.id.verification_popup_title_text_view);
		messageTextView = (TextView) findViewById(R.id.verification_popup_message_text_view);
		okButton = (Button) findViewById(R.id.verification_popup_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		locationServicesButton = (Button) findViewById(R.id.verification_popup_location_services_button);
		locationServicesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings screen is launched from a posted Runnable after finish, through the
				// application context; starting an activity from a non-activity context needs
				// FLAG_ACTIVITY_NEW_TASK.
				finish();
				(new Handler()).post(
					new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							driverApp.startActivity(intent);
						}
					}
				);
			}
		});
		developerOptionsButton = (Button) findViewById(R.id.verification_popup_developer_options_button);
		developerOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the location services button, but opens the developer settings
				// screen.
				finish();
				(new Handler()).post(
					new Runnable() {
						@Override
						public void run() {
							Intent	intent	=	new	Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							driverApp.startActivity(intent);
						}
					}
				);
			}
		});
		cancelButton = (Button) findViewById(R.id.verification_popup_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		singleButtonLayout = (LinearLayout) findViewById(R.id.verification_popup_single_button_linear_layout);
		doubleButtonsLayout = (LinearLayout) findViewById(R.id.verification_popup_double_buttons_linear_layout);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// These flags turn the screen on bright when the lock is acquired and keep it on briefly
		// after release, so the popup is visible on a sleeping device.
		wakeLock = pm.newWakeLock(
			(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
			"MsgPopup"
		);
		// Held for the life of the activity and released in onDestroy.
		wakeLock.acquire();
		KeyguardManager km= (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("MsgPopup");
		// Lets the popup show without the user unlocking the device; onDestroy re-enables the
		// keyguard.
		keyguardLock.disableKeyguard();

		applyType();
	}

	@Override
	public void onDestroy() {
		// Pairs with the acquisitions in onCreate; skipping either call would leave the screen
		// forced on or the keyguard disabled after the popup closes.
		wakeLock.release();
		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key name the intent extra uses.
		outState.putInt("type", type);
	}
}
