/*
 * Debounces broadcasts. Each one cancels any check that is still pending and schedules a new check
 * 10 seconds later, so a burst of broadcasts produces a single verification after the last one.
 */
package com.cyridor.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import verify.ConnectionVerifier;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
	private Handler handler;
	private Runnable pendingRunnable;

	public ConnectionChangeReceiver()
	{
		super();
		// Bound to the looper of the thread that constructs the receiver, so the delayed check
		// runs on that thread.
		handler = new Handler();
	}

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// Only the last change within the delay triggers a connection check
		if (pendingRunnable != null)
		{
			handler.removeCallbacks(pendingRunnable);
		}

		pendingRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				ConnectionVerifier.verifyConnection(context);
			}
		};

		// The delay is 10000 ms; for example, broadcasts at 0 s and 4 s produce one check at 14 s.
		handler.postDelayed(pendingRunnable, 10000);
	}
}
