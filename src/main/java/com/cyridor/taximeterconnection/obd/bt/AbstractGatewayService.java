/*
 * Abstract bound Android service that keeps a Bluetooth SPP link to an OBD interface, a queue of
 * jobs, and a connection state that it broadcasts locally. Subclasses supply `attemptConnect`,
 * `processQueue` and the handlers for bond and ACL events. `onBind` starts the queue thread that
 * runs `processQueue`, and `enqueueCommand` feeds it jobs stamped with rising sequence numbers.
 * `reconnect` runs a single retry thread that calls `attemptConnect` every 2 s. `disconnect` and
 * `onDestroy` clear `running`, close the socket and interrupt the threads.
 */
package com.cyridor.taximeterconnection.obd.bt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import bluetooth.ConnectionState;

import jobs.Job;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * This service is primarily responsible for establishing and maintaining a
 * permanent connection between the device where the application runs and a more
 * OBD Bluetooth interface.
 * <p/>
 * Secondarily, it will serve as a repository of Jobs and at the same
 * time the application state-machine.
 */

public abstract class AbstractGatewayService extends Service {

	/**
	 * Returned from `onBind`, so clients in the same process get this very instance through
	 * `LocalBinder.getService`.
	 */
	private final IBinder binder = new LocalBinder();

	/**
	 * Null until the first `setState`; `connected` is recomputed from it on every change.
	 */
	private ConnectionState state;
	protected BluetoothSocket socket = null;
	protected boolean connected = false;

	/**
	 * Counter that `enqueueCommand` increments before stamping, so the first job gets 1, the
	 * second 2, and so on.
	 */
	protected Long sequence = (long) 0;
	protected BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	protected BlockingQueue<Job> commandQueue = new LinkedBlockingQueue<>();
	/**
	 * Cleared by `disconnect`, which ends the reconnect loop at its next check.
	 */
	protected boolean running = true;
	/**
	 * Standard Serial Port Profile UUID used for RFCOMM serial links.
	 */
	protected final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Runs the subclass queue loop; started once, in `onBind`, and interrupted in `onDestroy`.
	 */
	Thread queueThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				processQueue();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that was cleared when `InterruptedException` was
				// thrown.
				queueThread.interrupt();
			}
		}
	});
	private String logTag = getClass().getName();

	public class LocalBinder extends Binder {
		public AbstractGatewayService getService() {
			return AbstractGatewayService.this;
		}
	}

	/**
	 * Clears `running` first so a pending reconnect loop stops, then returns early unless both a
	 * worker thread and a socket exist; only then does it broadcast STATE_NONE and close the
	 * socket.
	 */
	public synchronized void disconnect() {

		running = false;
		if (workerThread != null && socket != null) {
			setState(ConnectionState.STATE_NONE);
		} else {
			return;
		}

		try {
			closeSocket();
		} catch (IOException e) {
			Log.e(logTag, "disconnect: ", e);
			e.printStackTrace();
		}
		while (getState() == ConnectionState.STATE_CONNECTED) {
			try {
				closeSocket();
				break;
			} catch (IOException e) {
				Log.w(logTag, e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registered in `onCreate` and unregistered in `onUnbind`; it passes bond and ACL-disconnect
	 * events to the subclass hooks.
	 */
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}

			String action = intent.getAction();
			switch (action) {
				case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
					onBondStateChanged(intent);
					break;
				case BluetoothDevice.ACTION_ACL_DISCONNECTED:
					onAclDisconnected(intent);
					break;
			}
		}
	};
	protected abstract void onBondStateChanged(Intent intent);

	protected abstract void onAclDisconnected(Intent intent);

	public ConnectionState getState() {
		return this.state;
	}

	public boolean isConnected() {
		return this.connected;
	}


	Thread reconnectThread = null;

	/**
	 * Waits 2 s, then polls every 2 s until the state is CONNECTED or running is cleared. It attempts only while running
	 * and not already CONNECTING. Clearing reconnectThread on exit lets reconnect() start a new
	 * one.
	 */
	Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Reconnect attempt delay
				Thread.sleep(2000);
				while (running && state != ConnectionState.STATE_CONNECTED) {
					if (running && state != ConnectionState.STATE_CONNECTING) {
						attemptConnect();
					}
					Thread.sleep(2000);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Clearing the field on every exit, including interruption, lets `reconnect` start a
			// fresh thread next time.
			reconnectThread = null;
		}
	};

	// Call when a connection problem occurs
	public void reconnect() {
		// Broadcasts STATE_NONE even when a retry thread is already running; the null check keeps
		// at most one thread alive.
		setState(ConnectionState.STATE_NONE);
		if (reconnectThread == null) {
			reconnectThread = new Thread(reconnectTask, "obd2-reconnect-thread");
			reconnectThread.start();
		}
	}

	protected abstract void attemptConnect();

	public boolean isQueueEmpty() {
		return this.commandQueue.isEmpty();
	}

	/**
	 * This method will add a job to the queue while setting its ID to the
	 * internal queue counter.
	 *
	 * @param job the Job to process.
	 */
	public void enqueueCommand(Job job) {
		// Example: after two earlier jobs, `sequence` becomes 3 and this job is stamped 3.
		sequence++;
		job.setSequence(sequence);
		try {
			commandQueue.put(job);
		} catch (InterruptedException e) {
			// `put` on this unbounded queue only throws when the caller is interrupted; the job is
			// then marked QUEUE_ERROR instead of being queued.
			job.setStatus(Job.JobStatus.QUEUE_ERROR);
		}
	}

	protected abstract void processQueue()  throws InterruptedException;

	protected Thread workerThread;

	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(logTag, "Bind service");
		// `onBind` runs on the main thread, so this Handler posts to the main looper.
		handler = new Handler();
		queueThread.start();
		return binder;
	}


	/**
	 * Interrupts the worker before closing the socket, and nulls the socket so repeated calls do
	 * nothing.
	 */
	protected void closeSocket() throws IOException {
		if (workerThread != null) {
			workerThread.interrupt();
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	protected void broadcastLocal(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}


	/**
	 * Each call broadcasts "obd.connectionChanged" with the state under "connection_state", and
	 * updates `connected` at the same time.
	 */
	protected void setState(ConnectionState state) {
		this.state = state;
		this.connected = state == ConnectionState.STATE_CONNECTED;
		Intent intent = new Intent("obd.connectionChanged");
		intent.putExtra("connection_state", state);
		broadcastLocal(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "Created OBD-service");
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "OBD service Destroyed");
		// `disconnect` clears `running` before the retry thread is interrupted, so its loop cannot
		// start another attempt.
		disconnect();
		queueThread.interrupt();
		// Local copy, because the retry thread sets `reconnectThread` to null when it ends.
		Thread retry = reconnectThread;
		if (retry != null) {
			retry.interrupt();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		unregisterReceiver(bluetoothStateReceiver);
		return super.onUnbind(intent);
	}

}
