/*
 * Drives an AM32 meter over Bluetooth and turns its reports into the shared TripInfo and
 * MeterStatus. setCallback binds MeterBluetoothService and registers for three local broadcast
 * actions; when the binder arrives the service is given the meter type and the ready callback
 * fires. connectDevice opens the link through Am32Meter, a connected state starts the protocol,
 * and each tripstats broadcast updates trip data and meter state and notifies listeners. destroy
 * undoes the binding and receiver registration, so it should follow setCallback.
 */
package com.cyridor.taximeterconnection.quanetro;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import bluetooth.ConnectionState;
import bluetooth.DeviceScanCallback;
import bluetooth.MeterType;

import com.cyridor.taximeterconnection.generic.ExternalDevice;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.MeterBluetoothService;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.am32.api.ServiceData;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.am32.util.TravelMetrics;

import app.location.Command;
import app.location.CommandRequest;
import app.location.CommandResponse;
import app.location.MeterStatus;

import app.meter.Am32Meter;

import meterstate.ServiceState;

import res.Strings;

import ui.Notifier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.List;

/**
 * AM32 quanetro. Commands go out through Am32Meter, and meter data comes back as local
 * broadcasts.
 */
public final class AM32 extends BasicQuaneTroImpl {
    private final Am32Meter protocol;
    private MeterBluetoothService meterService;
    /**
     * Set as soon as bindService is requested, so destroy unbinds even if onServiceConnected never
     * ran.
     */
    private boolean serviceBound;
    private final ServiceConnection meterConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("AM32", "MeterBluetoothService connected");

            // The binder is cast to MeterBluetoothService.LocalBinder, so the bound service must
            // live in this process.
            meterService = ((MeterBluetoothService.LocalBinder) service).getService();

            meterService.setMeterType(MeterType.AUTOMETRICS_AM32);

            if (callback != null) {
                callback.onReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // meterService keeps its reference here; only the reported state drops to STATE_NONE.
            setState(ConnectionState.STATE_NONE);

        }
    };

    public AM32(Context context) {
        // Created before init so the base class holds this same Am32Meter for disconnect and
        // getProtocol.
        protocol = new Am32Meter(context);
        super.init(context, protocol);

    }

    @Override
    public void setCallback(ExternalDevice.ReadyCallback callback) {
        this.callback = callback;

        // The callback is stored before binding so onServiceConnected can call onReady;
        // BIND_AUTO_CREATE creates the service if it is not running.
        Intent i = new Intent(getContext(), MeterBluetoothService.class);
        getContext().bindService(i, meterConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;

        IntentFilter filter = new IntentFilter();

        filter.addAction("am32.connectionChanged");

        filter.addAction("am32.verified");

        filter.addAction("am32.service.meta.tripstats");

        // This object is the receiver, so onReceive sees only these three actions until destroy
        // unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, filter);
    }

    @Override
    public List<CommandRequest> getSupportedRequests() {

        // Arrays.asList returns a fixed-size list, so callers cannot add to it.
        return Arrays.asList(new CommandRequest(Command.CommandType.REQUEST_STATUS),
                new CommandRequest(Command.CommandType.REQUEST_TRIP_INFO),
                new CommandRequest(Command.CommandType.REQUEST_METER_INFO));
    }

    /**
     * The service is stopped only if it was bound and running, and unbound whenever setCallback
     * bound it. The receiver is unregistered in every case.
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

        // All three supported requests send the same trip-stats request; OK only means it was
        // sent, and the answer arrives later as a tripstats broadcast. Any other type returns
        // UNKNOWN_COMMAND without contacting the meter.
        switch (command.getType()) {
            case REQUEST_STATUS:
            case REQUEST_TRIP_INFO:
            case REQUEST_METER_INFO:
                protocol.requestTripStats();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
        }

        return new CommandResponse(command.getType(), CommandResponse.ResultCode.UNKNOWN_COMMAND);
    }


    @Override
    protected void connectDevice() {
        // A stored address connects at once; without one the user picks a device, and cancelling
        // the picker fails the attempt only if the state is still STATE_INITIATING.
        setState(ConnectionState.STATE_INITIATING);

        if (address != null) {
            protocol.connect(address);
        } else {
            Notifier.pickDevice("AM32", getContext(), new DeviceScanCallback() {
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


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {

            switch (intent.getAction()) {

                case "am32.connectionChanged":
                    ConnectionState connectionState = (ConnectionState) intent.getSerializableExtra("connection_state");
                    setState(connectionState);
                    // STATE_CONNECTED starts the protocol, STATE_CONNECTING only updates the
                    // state, and any other reported state sends a ping.
                    if (connectionState == ConnectionState.STATE_CONNECTED) {
                        protocol.start();
                    } else if (connectionState != ConnectionState.STATE_CONNECTING) {
                        protocol.sendPing();
                    }
                    break;
                case "am32.verified":
                    setReady(true);
                    break;

                case "am32.service.meta.tripstats":

                    ServiceData data = intent.getParcelableExtra("am32.data.ServiceData");
                    // Meter values are multiplied by 10 before storing, e.g. a first value of 35
                    // becomes an extra count of 350.
                    tripStats.setExtraCount(data.getFirstValue() * 10);
                    tripStats.setWaitingTime(data.getSecondValue() * 10);
                    tripStats.setFareAmount(data.getThirdValue() * 10);

                    TravelMetrics tData = intent.getParcelableExtra("am32.data.TravelMetrics");

                    tripStats.setPassengers(tData.getCount());
                    // Integer division by 1000, e.g. a timestamp of 125999 becomes 125, then
                    // narrowed to int.
                    tripStats.setExtraValue((int) (tData.getTimestamp()/1000));
                    MeterStatus.MeterState state;
                    // FREE maps to VACANT, STOPPED and HIRED to HIRED, ASLEEP and OUT_OF_SERVICE
                    // to OFF_DUTY; any other state throws IllegalStateException.
                    switch (((ServiceState) intent.getSerializableExtra("am32.data.ServiceState"))) {
                      case FREE: state = MeterStatus.MeterState.VACANT; break;
                      case STOPPED:
                      case HIRED: state = MeterStatus.MeterState.HIRED; break;
                      case ASLEEP:
                      case OUT_OF_SERVICE:
                        state = MeterStatus.MeterState.OFF_DUTY; break;
                        default: throw new IllegalStateException("Unreachable");
                    }

                    meterStatus.setStatus(state);

                    notifyTripStats();
                    notifyMeterStatus();

                    // The wipe runs after listeners were notified, so they receive this
                    // broadcast's values and the zeros only show in the TripInfo returned by
                    // getTripData until the next broadcast.
                    if (intent.hasExtra("am32.data.meta.wipe")) {
                        tripStats.setPassengers(0);
                        tripStats.setWaitingTime(0);
                        tripStats.setExtraValue(0);
                        tripStats.setFareAmount(0);
                        tripStats.setExtraCount(0);
                    }

                    // Any tripstats broadcast marks the meter ready, as am32.verified does.
                    setReady(true);
                    break;


            }
        }
    }

    @Override
    protected void notifyTimeout() {
        // The notification text is the meter name and the timeout text joined by a colon.
        String message = getContext().getString(Strings.am32Name) + ": " + getContext().getString(Strings.connectionTimeout);
        Notifier.showNotification(getContext(), message);
    }
}
