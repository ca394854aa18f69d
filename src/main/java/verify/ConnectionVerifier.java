/*
 * Static checks that decide whether the device's connection and location meet the current session
 * settings. Flags in the session settings switch the checks on: 16 for the mobile-network check, 4
 * for location availability and 256 for the mock-location checks. verifyConnection and
 * verifyLocation combine the private helpers. On failure they open VerificationPopupActivity with
 * a numeric type and undo state: a bad connection logs out, while a location failure resets the
 * location tracker or the job controller. Both return true when the context or application is
 * null.
 */
package verify;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyridor.dispatch.activity.VerificationPopupActivity;
import com.cyridor.driver.app.DriverApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionVerifier {
	protected static Logger log = LoggerFactory.getLogger("com.cyridor.driver.verify.Verify");
	
	/**
	 * Reads the global airplane-mode setting and treats a missing value as off (default 0).
	 */
	@TargetApi(17)
	  private static boolean isAirplaneModeOn(Context context) {
	    return Settings.Global.getInt(context.getContentResolver(), 
	            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	  }
	
	/**
	 * Only CALL_STATE_OFFHOOK counts; a ringing phone or a missing telephony service gives false.
	 */
	private static boolean isInCall(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int state = tm.getCallState();
			ConnectionVerifier.log.info("Call state: "+state);
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				return true;
			}
		}

		return false;
	}
	
	// true when feature flag 4 is off or the GPS monitor reports a valid location
	private static boolean needsLocation(Context context) {
		DriverApp app = ((DriverApp)context.getApplicationContext());
		return !app.getSessionManager().getSettings().hasFlag(4) || app.getLocationSource().hasValidLocation();
	}
	
	public static boolean isMockLocationEnabled(Context context) 
	{
	    String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
	    // Any non-null value other than "0" counts as enabled.
	    if(mockLocation != null && !mockLocation.equals("0")) return true;
	    else return false;
	}
	
	/**
	 * With no active network the check still passes if the mobile network is unavailable. A null
	 * mobileNetworkInfo fails it unless flag 16 is off or a call is active.
	 */
	private static boolean isConnectionValid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		
		
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// inCall is ORed last, so an off-hook call passes the check whatever the network state is.
		boolean inCall = isInCall(context);
		
		// Example with flag 16 set and no call: on Wi-Fi, netInfo's type is not mobile, so the
		// check fails. With no active network but mobile available, (netInfo != null ||
		// !isAvailable()) is false, and it fails too.
		DriverApp app = ((DriverApp)context.getApplicationContext());
		
		
		
		// valid when the check (flag 16) is off, when the mobile network is the one in use
		// and airplane mode is off, or while a call is active
		return app == null || !app.getSessionManager().getSettings().hasFlag(16) || (
					mobileNetworkInfo != null 
					&& 
					( netInfo != null || !mobileNetworkInfo.isAvailable() )
					&&
					(
							netInfo == null || netInfo.getType() == ConnectivityManager.TYPE_MOBILE
					) 
					&& 
					isAirplaneModeOn(context) == false
				) 
					|| inCall;

	}

	private static boolean isLocationEnabled(Context context) {

		// Each provider query is wrapped separately, so an exception from one leaves only that
		// provider counted as disabled.
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		try {
			gps_enabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// True when at least one of the GPS or network providers is enabled.
		if (!gps_enabled && !network_enabled) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * The type is passed as the "type" extra; FLAG_ACTIVITY_NEW_TASK is required because the
	 * activity is started from the application context, not from an activity.
	 */
	public static void showVerificationPopup(Context context, int type) {
		DriverApp app = ((DriverApp)context.getApplicationContext());
	    Intent intent = new Intent(app.getApplicationContext(), VerificationPopupActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
	    intent.putExtra("type", type);
		app.startActivity(intent);
	}
	
	public static boolean verifyConnection(Context context) {
		DriverApp app = null;
		// Fails only for a logged-in session with an invalid connection; a null context, a missing
		// session manager or a logged-out state returns true without checking.
		if (context != null && ((app = ((DriverApp)context.getApplicationContext()))  != null) && app.getSessionManager() != null && app.getSessionManager().isLoggedIn() && !isConnectionValid(context)) {
			showVerificationPopup(context, 4);
			ConnectionVerifier.log.info("No valid connection, logging out");
			app.getSessionManager().logout();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks run in order, and the first failure returns false: the mock-location setting (popup
	 * 6), then a missing valid location (popups 1 to 3), then a last fix marked as mock (popup 5).
	 */
	public static boolean verifyLocation(Context context, boolean verifyWhenIdleState) {
		DriverApp app;
		if (context != null && (app = ((DriverApp)context.getApplicationContext()))  != null) {
			// flag 256: penalize mock locations
			if ( app.getSessionManager().getSettings().hasFlag(256) && isMockLocationEnabled(context)  ) {
				app.getLocationTracker().reset();
				showVerificationPopup(context, 6);
				
				int state = app.getJobController().getDriverStatus();
	    		// The job controller is reset only for driver status 1 or 3; other statuses keep
	    		// it.
	    		if ( state == 1 || state == 3 ) {
	    			app.getJobController().reset();
	    		}
				
				return false;
			}
			
			// needsLocation returns false only when flag 4 is set and the location source has no
			// valid location.
			if (needsLocation(context) == false) {
				int state = app.getJobController().getDriverStatus();
	    		if ( state == 1 || state == 3 ) {
	    			// Popup 2 when both providers are off; otherwise popup 1, because location is
	    			// on but still not valid.
	    			boolean enabled = ConnectionVerifier.isLocationEnabled(context);
	    			if (!enabled) {
	    				ConnectionVerifier.showVerificationPopup(context, 2);
	    			} else {
	    				ConnectionVerifier.showVerificationPopup(context, 1);
	    			}
	    			
	    			app.getJobController().reset();
	    		} else if (verifyWhenIdleState) {
	    			ConnectionVerifier.showVerificationPopup(context, 3);
	    		}
	    		
	    		return false;
			}
			
			// Runs only when flag 256 is set and a last location is stored.
			if ((app.getLocationTracker().getLastLocation() != null && app.getSessionManager().getSettings().hasFlag(256)) == true) {
				Location l = app.getLocationTracker().getLastLocation();
				Bundle extra = l.getExtras();
				// A fix counts as mock when its extras carry mockLocation=true or the platform
				// marks it as coming from a mock provider.
				boolean viaExtra = (extra != null && extra.getBoolean("mockLocation", false)) == true;
				
				if (viaExtra || l.isFromMockProvider()) {
					app.getLocationTracker().reset();
					showVerificationPopup(context, 5);
					
					int state = app.getJobController().getDriverStatus();
		    		if ( state == 1 || state == 3 ) {
		    			app.getJobController().reset();
		    		}
		    		
					return false;
				}
			}
			
			
			
		}
		
		// Reached when every enabled check passes, or when the context or application is null.
		return true;
	}
}
