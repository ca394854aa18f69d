/*
 * Turns status and error bit masks from the services into throttled toasts and listener
 * notifications. onStatus shows a toast for each recognised bit and forwards bit 0x10 to
 * listeners. onError only forwards bits 0x2, 0x10 and 0x4 to listeners. Toasts are built once in
 * the constructor and keyed by single bit values, so a lookup succeeds only for those exact keys.
 */
package app.callback;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import app.dispatch3.BitUtils;

public class ErrorToaster implements ErrorListener {
	
	public interface StatusListener {
		public void onStatus(int statusCode);
	}
	
	public interface MessageProvider {
		public static enum ErrorKind {
			nologin, nopermission, networkerror
		}
		public String getMessage(ErrorKind kind);
	}
	
	ArrayList<StatusListener> listeners = new ArrayList<StatusListener>();
	
	// Shows its toast at most once every 15 seconds
	private class ThrottledToast {
		long lastShownTime = 0;
		Toast toast;
		
		public ThrottledToast(Toast baseToast) {		
			toast = baseToast;
		}
		
		public void show(long time) {
			// A first call always shows, since lastShownTime starts at 0. Example: after a show at
			// t=100000, a call at 110000 is skipped and one at 115001 shows.
			if (time - lastShownTime > 15000) {
				toast.show();
				lastShownTime = time;
			}
		}
	}

	
	Context context;
	HashMap<Integer, ThrottledToast> toasts = new HashMap<Integer, ThrottledToast>();
	
	public ErrorToaster(Context context, MessageProvider messageProvider) {
		this.context = context;
		
		toasts.put(0x0002, 
				new ThrottledToast(
						Toast.makeText(
								context,
								messageProvider.getMessage(MessageProvider.ErrorKind.nologin),
								Toast.LENGTH_SHORT
						)
				)
		);

		toasts.put(0x0004, 
				new ThrottledToast(
						Toast.makeText(
								context,
								messageProvider.getMessage(MessageProvider.ErrorKind.nopermission),
								Toast.LENGTH_SHORT
						)
				)
		);
		
		toasts.put(0x8000, 
				new ThrottledToast(
						Toast.makeText(
								context,
								messageProvider.getMessage(MessageProvider.ErrorKind.networkerror),
								Toast.LENGTH_SHORT
						)
				)
		);
		
		toasts.put(0x4000, 
				new ThrottledToast(
						Toast.makeText(
								context,
								"malformed reply",
								Toast.LENGTH_SHORT
						)
				)
		);
		
	}

	
	private void notifyListeners(int statusCode) {
		for (final StatusListener listener : listeners) {
			listener.onStatus(statusCode);
		}
		
	}

	private void showToast(int status) {
		// A status with no mapped toast is silently ignored.
		ThrottledToast toast = toasts.get(status);
		if (toast != null) {
			toast.show(System.currentTimeMillis());
		}
		
	}

	@Override
	public void onStatus(int status) {
		// Only the low 16 bits are examined, so any higher flags are dropped.
		status = status & 0xffff;
		if (BitUtils.intersects(status, 0x2)) {
			showToast(status & 0x2);
		}
		if (BitUtils.intersects(status, 0x10)) {
			notifyListeners(0x10);
		}
		if (BitUtils.intersects(status, 0x4)) {
			showToast(status & 0x4);
		}
		
		// A malformed-reply bit (0x4000) suppresses the network toast for the same status, so at
		// most one of the two appears.
		if (BitUtils.intersects(status, 0x4000)) {
			showToast(status & 0x4000);
		} else if (BitUtils.intersects(status, 0x8000)) {
			showToast(status & 0x8000);
		}
	}



	public void addListener(StatusListener loginFragment) {
		// Duplicate registrations are ignored, so each listener is notified once per bit.
		if (!this.listeners.contains(loginFragment)) this.listeners.add(loginFragment);
		
	}

	@Override
	public void onError(int errorCode) {
		errorCode = errorCode & 0xffff;
		if (BitUtils.intersects(errorCode, 0x2)) {
			notifyListeners(0x2);
		}
		if (BitUtils.intersects(errorCode, 0x10)) {
			notifyListeners(0x10);
		}
		if (BitUtils.intersects(errorCode, 0x4)) {
			notifyListeners(0x4);
		}

	}

}
