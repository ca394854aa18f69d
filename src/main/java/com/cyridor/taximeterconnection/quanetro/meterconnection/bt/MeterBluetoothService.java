/*
 * Bound, sticky Android service that connects to a taximeter over Bluetooth SPP and is driven by
 * local broadcasts. A "meter.connect" intent carrying a DEVICE address reaches `connect`, which
 * tears down any old link, sets CONNECTING and opens the socket on `connectThread` through
 * `connectToMeter`. On success, `setupProtocol` wraps the socket streams in the protocol class for
 * `meterType` and runs it on `commThread`. On failure, `startReconnect` retries every 2 s on a
 * single thread until the link is CONNECTED or `connectAllowed` is cleared. Every state change is
 * broadcast under an action chosen by `meterType`, so set the type before connecting.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import bluetooth.ConnectionState;
import bluetooth.MeterType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import app.meter4.Mi400MeterConnection;
import autometrics.AutometricsAm32Connection;
import meter.s600.S600Connection;
import standard.DefaultMeterConnection;
import rentenex.PulsarMeterConnection;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * This service is responsible for establishing and maintaining a
 * connection between the device where the application runs and a
 * Bluetooth quanetro, and for handing its streams to the protocol
 * of the selected meter type.
 */

public class MeterBluetoothService extends Service {

	private final IBinder binder = new LocalBinder();

	/**
	 * Standard Serial Port Profile UUID for RFCOMM serial links.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String TAG = MeterBluetoothService.class.getName();

	private ConnectionState state;
	private BluetoothSocket socket;
	private BluetoothDevice device;
	private Thread connectThread;
	private Thread commThread;
	/**
	 * Replaced on each successful connection; runs on `commThread` and receives outgoing bytes
	 * through `enqueue`.
	 */
	private BluetoothStreamManager<?> protocol;

	private InputStream inputStream;
	private OutputStream outputStream;
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Copied from `device` in `connect` and read again by `connectToMeter` on the connect thread.
	 */
	private String deviceAddress = "";
	private boolean bound = false;

	/**
	 * Set by `connect` and cleared by `disconnect`. It gates the socket attempt, the reconnect
	 * loop and the close that follows a connect.
	 */
	private boolean connectAllowed = true;

	private Handler handler = new Handler();

	/**
	 * S700 has no case in `setupProtocol`, so it uses `DefaultMeterConnection`.
	 */
	private MeterType meterType = MeterType.CENTRODYNE_S700;

	/**
	 * Called only while the state is CONNECTED, which `setupProtocol` sets only after `protocol`
	 * is assigned.
	 */
	private void sendCommand(byte[] commandData){
		protocol.enqueue(commandData);
	}

	/**
	 * Runs on `connectThread` and blocks in `socket.connect`. Success needs `connect` to return
	 * and the socket to report connected. Any other outcome, including `connectAllowed` being
	 * false, goes to `startReconnect`.
	 */
	private void connectToMeter() throws IOException, InterruptedException {
		boolean success = false;
		boolean enabled = adapter.isEnabled();

		if(connectAllowed) {
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);

			// Cancel discovery because it will slow down the connection
			adapter.cancelDiscovery();

			// Close socket if still open
			if(socket!=null) {
				socket.close();
				socket = null;
			}

			// A new socket is created for every attempt, because any earlier socket was closed
			// just above.
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// Connect the device through the socket. This will block
			// until it succeeds or throws an exception
			try {
				socket.connect();
				success = socket.isConnected();
			} catch (IOException e) {
				Log.e(TAG, "Connection attempt failed...", e);
			}
		}

		if(success) {
			setupProtocol();
		} else {
			startReconnect();
		}
	}

	/**
	 * Stream getters or protocol constructors may throw `IOException`; the connect thread catches
	 * it and closes the socket.
	 */
	private void setupProtocol() throws IOException {
		Log.i(TAG, "Connected to meter");
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();

		switch (meterType) {
			case PULSAR_2030:
				protocol = new PulsarMeterConnection(this, inputStream, outputStream);
				break;
			case CENTRODYNE_S600:
				protocol = new S600Connection(this, inputStream, outputStream);
				break;
			case MITAX_400:
				protocol = new Mi400MeterConnection(this, inputStream, outputStream);
				break;
			case AUTOMETRICS_AM32:
				protocol = new AutometricsAm32Connection(this, inputStream, outputStream);
				break;
			default:
				protocol = new DefaultMeterConnection(this, inputStream, outputStream);
				break;
		}

		commThread = new Thread(protocol);
		commThread.start();
		// CONNECTED is set only after the protocol thread runs; setting it also ends the reconnect
		// loop's condition.
		setState(ConnectionState.STATE_CONNECTED);
		broadcastLocal(new Intent("meter.connected"));
	}

	/**
	 * Listens for the local meter intents: connect, disconnect,
	 * disconnected and send command.
	 */
	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null) {
				String action = intent.getAction();
				switch (action) {
					case "meter.sendCommand":
						// Commands that arrive while not connected are dropped, not queued.
						if (getState() == ConnectionState.STATE_CONNECTED) {
							sendCommand(intent.getByteArrayExtra("MSG"));
						}
						break;
					case "meter.connect":
						handleConnectIntent(intent);
						break;
					case "meter.disconnected":
						// `connectAllowed` is left as it is, so the retry loop keeps trying until
						// connected or `disconnect` is called.
						setState(ConnectionState.STATE_NONE);
						startReconnect();
						break;
					case "meter.disconnect":
						disconnect();
						break;
				}
			}
		}
	};

	/**
	 * System receiver registered in `onCreate`, separate from the local command receiver.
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
					handleBondStateChanged(intent);
					break;
				case BluetoothDevice.ACTION_ACL_DISCONNECTED:
					handleAclDisconnect(intent);
					break;
			}
		}
	};

	/**
	 * Acts only when the disconnected device matches the current `device` and a socket is open.
	 * The retry thread starts before the socket closes and waits 2 s before its first attempt.
	 */
	private void handleAclDisconnect(Intent intent) {
		Log.i(TAG, "ACL Disconnect Received:" + intent.getAction());
		BluetoothDevice with = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		if(device != null && with.getAddress().equals(device.getAddress())) {
			if(socket != null) {
				startReconnect();
				try {
					closeSocket();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Closes the socket on any bond change, for any device and any bond state.
	 */
	private void handleBondStateChanged(Intent intent) {
		int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
		try {
			closeSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	Thread reconnectThread = null;

	Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Reconnect attempt delay
				Thread.sleep(2000);
				while (connectAllowed && state != ConnectionState.STATE_CONNECTED) {
					// connect() sets CONNECTING at once, so the loop does not start a second
					// attempt while one is pending. A disconnect() clears connectAllowed and ends
					// the loop.
					if (connectAllowed && state != ConnectionState.STATE_CONNECTING) {
						connect();
					}
					Thread.sleep(2000);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Clearing the field when the loop ends lets `startReconnect` create a new thread
			// later.
			reconnectThread = null;
		}
	};

	private void handleConnectIntent(Intent intent) {
		Log.d(TAG, "Received Connect to Meter intent");
		String newDeviceAddress = intent.getStringExtra("DEVICE");
		// If the same device is already linked, it only re-broadcasts CONNECTED instead of
		// reconnecting.
		if(device != null && newDeviceAddress.equals(device.getAddress())) {
			if(socket != null && socket.isConnected()) {
				setState(ConnectionState.STATE_CONNECTED);
				return;
			}
		}
		// `device` is replaced before the permission check. On Android 12 and later, without
		// BLUETOOTH_CONNECT, the method returns here and the state is left unchanged.
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(newDeviceAddress);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&  ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)!=PackageManager.PERMISSION_GRANTED){
			return;
		}

		int bondState = device.getBondState();

		connect();
	}

	private void closeSocket() throws IOException {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private void broadcastLocal(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Picks the action from `meterType`; for example, MITAX_400 broadcasts
	 * "mi400.connectionChanged". A type not listed leaves the action unset.
	 */
	private void setState(ConnectionState state) {
		this.state = state;
		Intent intent = new Intent();
		switch (meterType) {
			case PULSAR_2030:
				intent.setAction("pulsar.connectionChanged");
				break;
			case CENTRODYNE_S600:
				intent.setAction("s600.connectionChanged");
				break;
			case MITAX_400:
				intent.setAction("mi400.connectionChanged");
				break;
			case AUTOMETRICS_AM32:
				intent.setAction("am32.connectionChanged");
				break;
			case CENTRODYNE_S700:
				intent.setAction("s700.connectionChanged");
				break;
		}
		intent.putExtra("connection_state", state);
		broadcastLocal(intent);
	}

	/**
	 * Closes the link before `stopSelf`.
	 */
	public void stopMeterService() {
		try {
			closeSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		stopSelf();
	}

	/**
	 * Start the connection process.
	 *
	 */
	public void connect() {
		// `disconnect` clears `connectAllowed` and tears down any current link, so it must run
		// before the flag is set true again. In the other order, `connectToMeter` would skip the
		// attempt.
		disconnect();

		connectAllowed = true;

		Log.i(TAG, "Attempting to connect...");
		// CONNECTING is set before the thread starts, so the reconnect loop does not begin a
		// second attempt in the meantime.
		setState(ConnectionState.STATE_CONNECTING);

		if(adapter ==null || !adapter.isEnabled()){
			startReconnect();
			return;
		}

		// Expects `device` to be set already, as `handleConnectIntent` does before calling here.
		deviceAddress = device.getAddress();
		// checkBluetoothAddress accepts only the uppercase, colon-separated form, such as
		// "00:11:22:AA:BB:CC". Any other address is retried by the reconnect loop.
		if (deviceAddress.length() > 0 && BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
			connectThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						connectToMeter();

						// If `disconnect` ran while the socket was connecting, `connectAllowed` is
						// now false and the new socket is closed.
						if(!connectAllowed && socket != null) {
							try {
								Log.d(TAG, "run: Not ready and not null");
								closeSocket();
							} catch (IOException e) {
								Log.e(TAG, "Could not close socket: ", e);
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						try {
							closeSocket();
						} catch (IOException e2) {
							Log.e(TAG, "Could not close socket: ", e2);
							e2.printStackTrace();
						}
					} catch (InterruptedException e) {
						try {
							closeSocket();
						} catch (IOException e2) {
							Log.e(TAG, "Could not close socket: ", e2);
							e2.printStackTrace();
						}
					}
				}
			});
			connectThread.start();
		} else {
			startReconnect();
		}
	}

	/**
	 * Stop the connection and close the socket
	 */
	public synchronized void disconnect() {

		// Always clears `connectAllowed`, but broadcasts STATE_NONE and closes anything only when
		// both a connect thread and a socket exist.
		connectAllowed = false;
		if (connectThread != null && socket != null) {
			setState(ConnectionState.STATE_NONE);
		} else {
			return;
		}

		try {
			// Stops the protocol thread before its socket is closed.
			if (commThread != null)
				commThread.interrupt();
			closeSocket();
		} catch (IOException e) {
			Log.e(TAG, "disconnect: ", e);
		}
		while (getState() == ConnectionState.STATE_CONNECTED) {
			try {
				closeSocket();
				break;
			} catch (IOException e) {
				Log.w(TAG, e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Read through `isBound`; cleared in `onUnbind`.
		bound = true;
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// App commands arrive as local broadcasts, and Bluetooth system events through the normal
		// receiver below.
		IntentFilter filter = new IntentFilter();
		filter.addAction("meter.connect");
		filter.addAction("meter.disconnect");
		filter.addAction("meter.disconnected");
		filter.addAction("meter.sendCommand");
		registerLocalReceiver(commandReceiver, filter);

		filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);

		// if Bluetooth is not on, enable it
		if (adapter != null && !adapter.isEnabled()) {
			adapter.enable();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receivers first so that no incoming intent restarts a connection.
		// `disconnect` then clears `connectAllowed` so the retry loop exits.
		unregisterReceiver(bluetoothStateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);

		disconnect();
		if (reconnectThread != null) {
			reconnectThread.interrupt();
		}
		if (commThread != null) {
			commThread.interrupt();
		}
		try {
			closeSocket();
		} catch (IOException e) {
			Log.e(TAG, "onDestroy: ", e);
		}

		if (protocol != null) {
			protocol.onAttach(this);
		}

		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		// Closes the socket but leaves `connectAllowed` set, so the reconnect logic still runs.
		try {
			closeSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return super.onUnbind(intent);
	}

	/**
	 * Shares the instance lock with `disconnect`.
	 */
	public synchronized ConnectionState getState() {
		return this.state;
	}

	public boolean isBound() {
		return bound;
	}

	// Call when a connection problem occurs
	public void startReconnect() {
		// Always broadcasts STATE_NONE; the null check keeps at most one retry thread running.
		setState(ConnectionState.STATE_NONE);
		if (reconnectThread == null) {
			reconnectThread = new Thread(reconnectTask, "obd2-reconnect-thread");
			reconnectThread.start();
		}
	}

	public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	/**
	 * Read by `setupProtocol` at the next successful connect and by every later `setState`.
	 */
	public void setMeterType(MeterType meterType) {
		this.meterType = meterType;
	}

	public class LocalBinder extends Binder {
		public MeterBluetoothService getService() {
			return MeterBluetoothService.this;
		}
	}
}
