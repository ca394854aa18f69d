/*
 * Drives a Centrodyne S600 meter over Bluetooth through SettingsMeter and maps its local
 * broadcasts onto the shared TripInfo and MeterStatus. setCallback binds MeterBluetoothService and
 * registers the receiver; a connected state schedules the start sequence 50 ms later. Meter
 * broadcasts are applied only once a statistics report has set the distance unit, and until then
 * each broadcast asks the meter again with sendSettingsPartFive. sendCommand translates command
 * types into SettingsMeter calls, and destroy releases the service and the receiver.
 */
package com.cyridor.taximeterconnection.quanetro;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import bluetooth.ConnectionState;
import bluetooth.DeviceScanCallback;
import bluetooth.MeterType;

import com.cyridor.taximeterconnection.generic.ExternalDevice;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.MeterBluetoothService;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS600.data.S600MeterBroadCast;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS600.data.S600Statistics;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS600.data.S600Trip;

import app.location.Command;
import app.location.CommandRequest;
import app.location.CommandResponse;
import app.location.MeterStatus;
import app.location.TripInfo;

import app.meter.SettingsMeter;

import res.Strings;

import ui.Notifier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Centrodyne S600 quanetro. Commands go out through SettingsMeter, and data comes back as local
 * broadcasts.
 */
public class CentrodyneS600 extends BasicQuaneTroImpl {

	private String tag = "CentrodyneS620";
	private SettingsMeter protocol;
	private MeterBluetoothService meterService;
	private boolean serviceBound;

	/**
	 * Null until the first statistics report; onMeterBroadcast applies no trip data while it is
	 * null.
	 */
	private TripInfo.DistanceUnit distanceUnit;

	private ServiceConnection meterConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(tag, "BtMeterService connected");

			meterService = ((MeterBluetoothService.LocalBinder) service).getService();

			meterService.setMeterType(MeterType.CENTRODYNE_S600);

			if (callback != null) {
				callback.onReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			setState(ConnectionState.STATE_NONE);
		}
	};

	/**
	 * The SettingsMeter is created before init so the base class and this class share the same
	 * instance.
	 */
	public CentrodyneS600(Context context) {

		protocol = new SettingsMeter(context);
		super.init(context, protocol);
	}

	/**
	 * Codes 0 to 3 map to VACANT, HIRED, TIMEOFF and OFF_DUTY; any other code falls back to
	 * VACANT.
	 */
	private MeterStatus.MeterState toVehicleStatus(int mState) {
		switch (mState) {
		case 0:
			return MeterStatus.MeterState.VACANT;
		case 1:
			return MeterStatus.MeterState.HIRED;
		case 2:
			return MeterStatus.MeterState.TIMEOFF;
		case 3:
			return MeterStatus.MeterState.OFF_DUTY;
		default:
			return MeterStatus.MeterState.VACANT;
		}
	}

	private void onConnectionChanged(Intent intent) {
		ConnectionState state = (ConnectionState) intent.getSerializableExtra("connection_state");
		setState(state);
		if (state == ConnectionState.STATE_CONNECTED) {
			// new Handler() binds to the looper of the thread delivering the broadcast; after 50
			// ms it sends options, start, settings part five, then the status and data requests,
			// in that order.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					protocol.setOptions(false, true, false);
					protocol.start();
					protocol.sendSettingsPartFive();
					protocol.requestStatus();
					protocol.requestData();
				}
			}, 50);
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("s600.connectionChanged");
		filter.addAction("s600.MeterBroadcast");
		filter.addAction("s600.ReportMeterInfo");
		filter.addAction("s600.ReportMeterStatistics");

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, filter);

	}

	protected void onMeterBroadcast(Intent intent) {
		Bundle b = intent.getExtras();
		S600MeterBroadCast met = null;
		if (b != null) {
			met = (S600MeterBroadCast) b.getParcelable("DATA");
		}

		// Trip data needs both a parcel and a known distance unit; a missing unit triggers another
		// settings request whether or not a parcel came, while a missing parcel with a known unit
		// is ignored.
		if (met != null && distanceUnit != null) {
			if (!ready) {
				setReady(true);
			}

			S600Trip trip = met.getTrip();

			// Duration holds the current wall-clock time in milliseconds, not an elapsed time.
			this.tripStats.setDuration(System.currentTimeMillis());
			// Fields are scaled as written: distance times 100 goes into passengers, and fare,
			// extras and tax times 10 go into waiting time, fare amount and distance.
			this.tripStats.setPassengers(trip.getDistance() * 100);
			this.tripStats.setWaitingTime(trip.getFare() * 10);
			this.tripStats.setFareAmount(trip.getExtras() * 10);
			this.tripStats.setDistance(trip.getTax() * 10);
			// Extra count is the sum of the three stored values, e.g. fare 250, extras 5 and tax
			// 20 give 2500 + 50 + 200 = 2750.
			this.tripStats.setExtraCount(this.tripStats.getWaitingTime() + this.tripStats.getDistance() + this.tripStats.getFareAmount());
			this.tripStats.setUnit(distanceUnit);

			meterStatus.setStatus(toVehicleStatus(met.getState()));

			notifyMeterStatus();
			notifyTripStats();
		} else if (distanceUnit == null) {
			protocol.sendSettingsPartFive();
		}

	}

	protected void onStatisticsReport(Intent intent) {
		Bundle b = intent.getExtras();
		S600Statistics met = null;
		if (b != null)
			met = (S600Statistics) b.getParcelable("DATA");

		if (met != null) {
			if (!ready) {
				setReady(true);
			}

			// A unit code of 0 means MILES and any other value means KM.
			distanceUnit = met.getDistanceUnit() == 0 ? TripInfo.DistanceUnit.MILES : TripInfo.DistanceUnit.KM;
		}
	}

	@Override
	public void setCallback(ExternalDevice.ReadyCallback callback) {
		this.callback = callback;
		Intent i = new Intent(getContext(), MeterBluetoothService.class);
		getContext().bindService(i, meterConnection, Context.BIND_AUTO_CREATE);
		// Recorded immediately so destroy unbinds even if the service never connected.
		serviceBound = true;

		registerReceiver();
	}

	@Override
	public List<CommandRequest> getSupportedRequests() {
		// Lists five request types, while sendCommand also accepts GO_HIRED, GO_TIME_OFF and
		// GO_VACANT.
		List<CommandRequest> commands = new ArrayList<>();

		commands.add(new CommandRequest(Command.CommandType.REQUEST_METER_INFO));
		commands.add(new CommandRequest(Command.CommandType.REQUEST_STATUS));
		commands.add(new CommandRequest(Command.CommandType.REQUEST_TRIP_INFO));

		commands.add(new CommandRequest(Command.CommandType.ENABLE));
		commands.add(new CommandRequest(Command.CommandType.DISABLE));

		return commands;
	}

	/**
	 * Stops the service only when it is bound, unbinds only if setCallback bound it, and
	 * unregisters the receiver in every case.
	 */
	@Override
	public void destroy() {
		if (meterService != null && meterService.isBound()) {
			meterService.disconnect();
			meterService.stopMeterService();
		}
		if (serviceBound) {
			getContext().unbindService(meterConnection);
			serviceBound = false;
		}

		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);

	}

	@Override
	public CommandResponse sendCommand(Command command) {

		// Each handled type makes one SettingsMeter call and returns OK once it is sent, with
		// replies arriving later as broadcasts; DISABLE calls initialize and ENABLE calls start.
		// Other types return UNKNOWN_COMMAND.
		switch (command.getType()) {
		case DISABLE:
			protocol.initialize();
			return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

		case ENABLE:
			protocol.start();
			return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

		case REQUEST_METER_INFO:
			protocol.sendSettingsPartFour();
			return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

		case REQUEST_STATUS:
			protocol.requestStatus();
			return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

		case REQUEST_TRIP_INFO:
			protocol.requestData();
			return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

		case GO_HIRED:
			protocol.setState1();
			return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

		case GO_TIME_OFF:
			protocol.setState2();
			return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

		case GO_VACANT:
			protocol.setVacant();
			return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
		}

		return new CommandResponse(command.getType(), CommandResponse.ResultCode.UNKNOWN_COMMAND);
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction() != null) {
			// Each matched action goes to its handler on the thread that delivers local
			// broadcasts.
			switch (intent.getAction()) {

			case "s600.connectionChanged":
				onConnectionChanged(intent);
				break;

			case "s600.MeterBroadcast":
				onMeterBroadcast(intent);
				break;

			case "s600.ReportMeterStatistics":
				onStatisticsReport(intent);
				break;
			}

		}
	}

	@Override
	protected void notifyTimeout() {
		// The notification text is the meter name and the timeout text joined by a colon.
		String message = getContext().getString(Strings.centrodyneName) + ": " + getContext().getString(Strings.connectionTimeout);
		Notifier.showNotification(getContext(), message);
	}

	@Override
	protected void connectDevice() {

		// A stored address connects directly; otherwise the user picks a device, and cancelling
		// fails the attempt only while the state is still STATE_INITIATING.
		setState(ConnectionState.STATE_INITIATING);

		if (address != null) {
			protocol.connect(address);
		} else {
			Notifier.pickDevice("CENTRODYNE", getContext(), new DeviceScanCallback() {
				@Override
				public void onDeviceSelected(BluetoothDevice device) {
					setState(ConnectionState.STATE_CONNECTING);
					protocol.connect(device.getAddress());
				}

				@Override
				public void onCancelled() {
					if (getState().equals(ConnectionState.STATE_INITIATING))
						setState(ConnectionState.STATE_FAILED);
				}
			});
		}

	}

}
