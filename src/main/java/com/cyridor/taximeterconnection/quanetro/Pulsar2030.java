/*
 * Connects a Pulsar 2030 meter, reached through MeterBluetoothService, to the inherited
 * meter-device state and notifications. setCallback binds the service and registers this receiver
 * for three local broadcast actions. Once the service connects, it is set to PULSAR_2030 and the
 * ready callback runs. Connection broadcasts update the state and, after a connect, send a short
 * delayed batch of requests through TaxiStatusMeter. Meter broadcasts fill tripStats and
 * meterStatus and notify listeners, while statistics broadcasts set the distance unit that later
 * trip updates use. Commands are forwarded to the same TaxiStatusMeter, and destroy undoes the
 * binding and the registration.
 */
package com.cyridor.taximeterconnection.quanetro;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bluetooth.ConnectionState;
import bluetooth.DeviceScanCallback;
import bluetooth.MeterType;

import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.MeterBluetoothService;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.pulsar2030.data.Pulsar2030BroadCast;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.pulsar2030.data.Pulsar2030Statistics;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.pulsar2030.data.Pulsar2030Trip;

import res.Strings;

import app.location.Command;
import app.location.CommandRequest;
import app.location.CommandResponse;
import app.location.MeterStatus;
import app.location.TripInfo;

import app.meter.TaxiStatusMeter;

import ui.Notifier;

import java.util.ArrayList;
import java.util.List;

public class Pulsar2030 extends BasicQuaneTroImpl {

    private String tag = "Pulsar2030";

    private MeterBluetoothService bluetoothService;

    private boolean serviceBound;

    /**
     * Casting the binder only works when the bound service hands back its LocalBinder. setCallback
     * assigns callback before it binds, so onReady normally has a target by the time this runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(tag, "MeterBluetoothService connected");

            MeterBluetoothService.LocalBinder myService = (MeterBluetoothService.LocalBinder) service;
            bluetoothService = myService.getService();
            bluetoothService.setMeterType(MeterType.PULSAR_2030);
            if (callback != null) {
                callback.onReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the state is reset here; bluetoothService keeps its old reference, which
            // destroy still checks.
            setState(ConnectionState.STATE_NONE);
        }
    };


    private TaxiStatusMeter pulsarCommands;

    public Pulsar2030(Context context) {
        pulsarCommands = new TaxiStatusMeter(context);
        // TaxiStatusMeter is created before super.init so that the superclass and sendCommand
        // share one command instance.
        super.init(context, pulsarCommands);
    }


    /**
     * The default label shares the case 0 branch, so any unknown code maps to VACANT; for example,
     * 5 gives VACANT and 2 gives TIMEOFF.
     */
    private MeterStatus.MeterState mapStatus(int status) {
        switch (status) {
            default:
            case 0:
                return MeterStatus.MeterState.VACANT;
            case 1:
                return MeterStatus.MeterState.HIRED;
            case 2:
                return MeterStatus.MeterState.TIMEOFF;
        }
    }

    private void onConnectionChanged(Intent intent) {
        ConnectionState state = (ConnectionState) intent.getSerializableExtra("connection_state");
        setState(state);
        if (state == ConnectionState.STATE_CONNECTED) {
            // new Handler() uses the looper of the thread delivering the broadcast, and the batch
            // runs 100 ms after the connect; flags, sync, data request and status request are sent
            // in that order.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulsarCommands.setStatusFlags(false, true);
                    pulsarCommands.syncAll();
                    pulsarCommands.requestData();
                    pulsarCommands.requestStatus();
                }
            }, 100);
        }
    }


    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("pulsar.connectionChanged");
        filter.addAction("pulsar.MeterBroadcast");
        filter.addAction("pulsar.ReportMeterStatistics");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, filter);
    }


    // ANDROID BROADCASTS

    protected void handleMeterBroadcast(Intent intent) {
        // The intent must carry a Pulsar2030BroadCast under the key "DATA"; if that extra is null,
        // the update is skipped.
        Pulsar2030BroadCast broadcast = intent.getExtras().getParcelable("DATA");
        if (broadcast != null) {
            // The first decoded broadcast is enough to mark the device ready.
            if (!ready) {
                setReady(true);
            }

            Pulsar2030Trip trip = broadcast.getTrip();

            tripStats.setDuration(System.currentTimeMillis());
            // Meter values are scaled before storing: passengers ×100, and waiting time, fare and
            // distance ×10. For example, 2 passengers, waiting 6, fare 345 and distance 12 become
            // 200, 60, 3450 and 120.
            tripStats.setPassengers(100 * trip.getPassengers());
            tripStats.setWaitingTime(10 * trip.getWaitingTime());

            tripStats.setFareAmount(10 * trip.getFare());
            tripStats.setDistance(10 * trip.getDistance());
            // This sums values read back from tripStats, so the three setters above must run
            // first; with the example figures it gives 60 + 120 + 3450 = 3630.
            tripStats.setExtraCount(tripStats.getWaitingTime() + tripStats.getDistance() + tripStats.getFareAmount());
            // KM is used until a statistics broadcast has set distanceUnit.
            tripStats.setUnit(distanceUnit != null ? distanceUnit : TripInfo.DistanceUnit.KM);

            // The status is stored before both notifications, so listeners of either one see the
            // same snapshot.
            meterStatus.setStatus(mapStatus(broadcast.getStatus()));
            notifyMeterStatus();
            notifyTripStats();
        }
    }


    protected void handleStatistics(Intent intent) {
        Pulsar2030Statistics statistics = intent.getExtras().getParcelable("DATA");
        if (statistics != null) {
            if (!ready) {
                setReady(true);
            }

            // 0 means miles, anything else kilometres
            distanceUnit = statistics.getUnitType() == 0 ? TripInfo.DistanceUnit.MILES : TripInfo.DistanceUnit.KM;
        }
    }

    /**
     * This stays null until the first statistics broadcast arrives, and it is read on every meter
     * broadcast.
     */
    private TripInfo.DistanceUnit distanceUnit;

    @Override
    public void setCallback(ReadyCallback cb) {
        this.callback = cb;
        Intent intent = new Intent(getContext(), MeterBluetoothService.class);
        // ORing in the old flag keeps a successful earlier bind recorded even if this bind attempt
        // returns false.
        serviceBound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) || serviceBound;
        registerReceiver();
    }

    @Override
    public List<CommandRequest> getSupportedRequests() {
        List<CommandRequest> ret = new ArrayList<>();
        ret.add(new CommandRequest(Command.CommandType.REQUEST_STATUS));
        ret.add(new CommandRequest(Command.CommandType.REQUEST_TRIP_INFO));
        return ret;
    }

    @Override
    public void destroy() {
        // The service is closed only when it is bound and connected, and unbound whenever it was
        // bound here. The receiver is unregistered in every case.
        if (bluetoothService != null && bluetoothService.isBound()) {
            bluetoothService.disconnect();
            bluetoothService.stopMeterService();
        }
        if (serviceBound) {
            getContext().unbindService(serviceConnection);
            // Clearing the flag stops a second destroy from unbinding again, which Android rejects
            // with IllegalArgumentException.
            serviceBound = false;
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
    }


    @Override
    public CommandResponse sendCommand(Command command) {
        // Each known command returns OK as soon as it is handed to TaxiStatusMeter; no meter reply
        // is awaited.
        switch (command.getType()) {
            case GO_HIRED:
                pulsarCommands.setState1();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case GO_TIME_OFF:
                pulsarCommands.setState2();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case GO_VACANT:
                pulsarCommands.setVacant();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case REQUEST_STATUS:
                pulsarCommands.requestStatus();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case REQUEST_TRIP_INFO:
                pulsarCommands.requestData();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            default:
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.UNKNOWN_COMMAND);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored, and unlisted actions fall through the switch
        // without any effect.
        if (intent == null || intent.getAction() == null) return;
        switch (intent.getAction()) {
            case "pulsar.connectionChanged":
                onConnectionChanged(intent);
                break;
            case "pulsar.MeterBroadcast":
                handleMeterBroadcast(intent);
                break;
            case "pulsar.ReportMeterStatistics":
                handleStatistics(intent);
                break;
        }
    }

    @Override
    protected void notifyTimeout() {
        // The notification text is the title and the body joined by ": ".
        String message = getContext().getString(Strings.NOTIFICATION_TITLE) + ": " +
                getContext().getString(Strings.NOTIFICATION_TEXT);
        Notifier.showNotification(getContext(), message);
    }

    @Override
    protected void connectDevice() {
        // With a stored address the state stays STATE_INITIATING while connecting. Only the picker
        // path moves it to STATE_CONNECTING.
        setState(ConnectionState.STATE_INITIATING);
        String address = this.address;
        if (address != null) {
            pulsarCommands.connect(address);
            return;
        }
        Notifier.pickDevice("CYRIDOR", getContext(), new DeviceScanCallback() {
            @Override
            public void onDeviceSelected(BluetoothDevice device) {
                setState(ConnectionState.STATE_CONNECTING);
                pulsarCommands.connect(device.getAddress());
            }

            @Override
            public void onCancelled() {
                // A cancel only marks the connection failed while it is still initiating, so a
                // state reached in the meantime is kept.
                if (getState().equals(ConnectionState.STATE_INITIATING)) {
                    setState(ConnectionState.STATE_FAILED);
                }
            }
        });
    }
}
