/*
 * Drives a taximeter of the CENTRODYNE_S700 meter type over Bluetooth through
 * MeterBluetoothService, and turns its local broadcasts into meter status, trip stats and meter
 * info for listeners. setCallback binds the service and registers this object for four s700
 * actions. When the service connects, it gets the meter type and the ready callback fires.
 * onReceive routes each broadcast to a handler: a connected state starts the DisplayMeter after a
 * short delay, statistics supply the distance unit, and trip broadcasts become status and trip
 * stats only once that unit is known. sendCommand maps commands one-to-one onto DisplayMeter
 * calls, and destroy undoes the binding and registration.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bluetooth.ConnectionState;
import bluetooth.DeviceScanCallback;
import bluetooth.MeterType;

import com.cyridor.taximeterconnection.generic.ExternalDevice;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.MeterBluetoothService;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data.S700MeterBroadCast;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data.S700MeterInfo;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data.S700Statistics;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data.S700Trip;

import app.location.Command;
import app.location.CommandRequest;
import app.location.CommandResponse;
import app.location.MeterInfo;
import app.location.MeterInfoMessage;
import app.location.MeterStatus;
import app.location.TripInfo;

import app.meter.DisplayMeter;

import resources.Strings;
import ui.Notifier;

import java.util.ArrayList;
import java.util.List;

public class CentrodyneS700 extends BasicQuaneTroImpl {

    private String logTag = "CentrodyneS700";

    /**
     * Set from the binder in onServiceConnected and null until the bind completes; destroy checks
     * it before disconnecting.
     */
    private MeterBluetoothService bluetoothService;
    /**
     * True once setCallback has asked for the bind, so destroy unbinds only after a bind was
     * requested.
     */
    private boolean serviceBound = false;
    /**
     * setCallback assigns callback before calling bindService, so onReady can reach it here.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(logTag, "BtMeterService connected");
            bluetoothService = ((MeterBluetoothService.LocalBinder) binder).getService();
            // The meter type is set on the service before onReady is signalled.
            bluetoothService.setMeterType(MeterType.CENTRODYNE_S700);
            if (callback != null)
                callback.onReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service drops the connection state back to STATE_NONE.
            setState(ConnectionState.STATE_NONE);
        }
    };

    /**
     * Distance unit learned from statistics broadcasts; while it is null, trip broadcasts are not
     * turned into trip stats.
     */
    private TripInfo.DistanceUnit fareUnit;

    /**
     * Passed as the first flag to setDisplayOptions after connecting.
     */
    private boolean vatEnabled = false;
    /**
     * The constructor's tax flag, passed as the third display option after connecting.
     */
    private boolean includeTax;

    /**
     * Every connect, start and command call goes through this DisplayMeter.
     */
    private DisplayMeter controller;

    public CentrodyneS700(boolean tax, Context context) {
        includeTax = tax;
        // The DisplayMeter is created first so that init receives the same instance that
        // controller keeps.
        controller = new DisplayMeter(context);
        super.init(context, controller);
    }

    // Maps the state code reported by the S700 to a meter status
    private MeterStatus.MeterState toTaxiStatus(int state) {
        switch (state) {
            case 0:
                return MeterStatus.MeterState.VACANT;
            case 1:
                return MeterStatus.MeterState.HIRED;
            case 2:
                return MeterStatus.MeterState.TIMEOFF;
            case 3:
                return MeterStatus.MeterState.OFF_DUTY;
            case 4:
                return MeterStatus.MeterState.DISABLED;
            // Any other code, such as 5 or -1, is treated as VACANT.
            default:
                return MeterStatus.MeterState.VACANT;
        }
    }

    /**
     * Handles s700.connectionChanged: the state from the connection_state extra is published
     * first, and only STATE_CONNECTED starts the meter.
     */
    private void onConnectionChanged(Intent intent) {
        ConnectionState state = (ConnectionState) intent.getSerializableExtra("connection_state");
        setState(state);

        if (state == ConnectionState.STATE_CONNECTED) {
            // new Handler() attaches to the looper of the thread delivering the broadcast, and the
            // start sequence runs 25 ms later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state is not checked again here, so the sequence still runs if the
                    // connection changed during the 25 ms.
                    controller.setDisplayOptions(vatEnabled, true, includeTax, 1);
                    controller.start();
                    controller.sendDisplayPartThree();
                    controller.requestStatus();
                    controller.requestData();
                }
            }, 25);
        }
    }

    /**
     * Subscribes this object to the four s700 actions that onReceive dispatches; destroy removes
     * it again.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("s700.connectionChanged");
        filter.addAction("s700.MeterBroadcast");
        filter.addAction("s700.ReportMeterInfo");
        filter.addAction("s700.ReportMeterStatistics");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, filter);
    }

    /**
     * Handles s700.MeterBroadcast, whose payload is a Parcelable under the DATA key.
     */
    protected void onMeterBroadcast(Intent intent) {
        Bundle args = intent.getExtras();
        S700MeterBroadCast meterBroadCast = null;
        if (args != null) {
            meterBroadCast = (S700MeterBroadCast) args.getParcelable("DATA");
        }
        // A trip broadcast is used only after a statistics broadcast has set fareUnit; a missing
        // payload or an unknown unit skips the update.
        if (meterBroadCast != null && fareUnit != null) {
            // Each of the three data handlers marks the device ready on its first accepted
            // payload.
            if (!ready)
                setReady(true);
            S700Trip trip = meterBroadCast.getTrip();
            tripStats.setDuration(System.currentTimeMillis());
            tripStats.setPassengers(trip.getDistance() * 100);
            tripStats.setWaitingTime(trip.getFare() * 10);
            tripStats.setFareAmount(trip.getExtras() * 10);
            tripStats.setDistance(trip.getTax() * 10);
            // The extra count is the sum of the three values just stored; for example fare 500,
            // extras 20 and tax 30 give 5000 + 200 + 300 = 5500.
            tripStats.setExtraCount(tripStats.getWaitingTime() + tripStats.getDistance() + tripStats.getFareAmount());
            tripStats.setUnit(fareUnit);

            // Status comes from the broadcast's state code through toTaxiStatus, and both status
            // and trip listeners are notified for every accepted broadcast.
            meterStatus.setStatus(toTaxiStatus(meterBroadCast.getState()));
            notifyMeterStatus();
            notifyTripStats();
        } else {
            // While there is no distance unit, sendDisplayPartThree is sent again, the same call
            // the connect sequence makes; a null payload with a known unit does nothing.
            if (fareUnit == null)
                controller.sendDisplayPartThree();
        }
    }

    /**
     * Handles s700.ReportMeterInfo: the numeric serial, device id and driver id become decimal
     * strings, for example serial 1234 becomes "1234", and listeners get them as a
     * MeterInfoMessage.
     */
    protected void onMeterInfo(Intent intent) {
        Bundle args = intent.getExtras();
        S700MeterInfo ret = null;
        if (args != null) {
            ret = (S700MeterInfo) args.getParcelable("DATA");
        }
        if (ret != null) {
            if (!ready)
                setReady(true);
            MeterInfo meterInfo = new MeterInfo(
                    ret.getVersion(),
                    Integer.toString(ret.getSerialNumber()),
                    Integer.toString(ret.getDeviceId()),
                    Long.toString(ret.getDriverId()));
            MeterInfoMessage message = new MeterInfoMessage(meterInfo);
            notifyListeners(message);
        }
    }

    /**
     * Handles s700.ReportMeterStatistics; apart from readiness, its only effect is setting
     * fareUnit, which lets onMeterBroadcast process trips.
     */
    protected void onMeterStatistics(Intent intent) {
        Bundle args = intent.getExtras();
        S700Statistics statistics = null;
        if (args != null) {
            statistics = (S700Statistics) args.getParcelable("DATA");
        }
        if (statistics != null) {
            if (!ready)
                setReady(true);
            // Unit code 0 means MILES; every other code, such as 1, means KM.
            fareUnit = (statistics.getDistanceUnit() == 0) ? TripInfo.DistanceUnit.MILES : TripInfo.DistanceUnit.KM;
        }
    }

    @Override
    public void setCallback(ExternalDevice.ReadyCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(getContext(), MeterBluetoothService.class);
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
        registerReceivers();
    }

    @Override
    public List<CommandRequest> getSupportedRequests() {
        List<CommandRequest> r = new ArrayList<>();
        r.add(new CommandRequest(Command.CommandType.REQUEST_METER_INFO));
        r.add(new CommandRequest(Command.CommandType.REQUEST_STATUS));
        r.add(new CommandRequest(Command.CommandType.REQUEST_TRIP_INFO));

        r.add(new CommandRequest(Command.CommandType.ENABLE));
        r.add(new CommandRequest(Command.CommandType.DISABLE));
        return r;
    }

    /**
     * Disconnect and stop run only while the service reports connected. Unbind runs whenever
     * setCallback has bound the service. The receiver is unregistered in every case.
     */
    @Override
    public void destroy() {
        // Read before unbinding, so the disconnect decision reflects the service as it was before
        // unbindService.
        boolean serviceConnected = bluetoothService != null && bluetoothService.isBound();
        if (serviceBound) {
            getContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        if (serviceConnected) {
            bluetoothService.disconnect();
            bluetoothService.stopMeterService();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
    }

    @Override
    public CommandResponse sendCommand(Command command) {
        // OK means only that the DisplayMeter call was issued, not that the meter confirmed it.
        switch (command.getType()) {
            case GO_VACANT:
                controller.sendDisplayModeThree();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case GO_TIME_OFF:
                controller.setState2();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case GO_HIRED:
                controller.setState1();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

            case REQUEST_STATUS:
                controller.requestStatus();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case REQUEST_TRIP_INFO:
                controller.requestData();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

            case REQUEST_METER_INFO:
                controller.syncAll();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);

            case ENABLE:
                controller.start();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case DISABLE:
                controller.initialize();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            default:
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.UNKNOWN_COMMAND);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action is ignored, and actions other than the four registered ones fall
        // through the switch with no effect.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "s700.connectionChanged":
                    onConnectionChanged(intent);
                    break;

                case "s700.MeterBroadcast":
                    onMeterBroadcast(intent);
                    break;

                case "s700.ReportMeterInfo":
                    onMeterInfo(intent);
                    break;

                case "s700.ReportMeterStatistics":
                    onMeterStatistics(intent);
                    break;
            }
        }
    }

    @Override
    protected void notifyTimeout() {
        // The notification text is the title string and the reconnect hint joined by ": ".
        String message = getContext().getString(Strings.CENTRODYNE_TITLE) + ": " + getContext().getString(Strings.RECONNECT_HINT);
        Notifier.showNotification(getContext(), message);
    }

    @Override
    protected void connectDevice() {
        // STATE_INITIATING marks the attempt before any device is chosen; onCancelled checks for
        // it.
        setState(ConnectionState.STATE_INITIATING);
        // A stored address connects directly; otherwise a device picker keyed "CENTRODYNE" is
        // shown.
        if (address != null) {
            controller.connect(address);
        } else {
            Notifier.pickDevice("CENTRODYNE", getContext(), new DeviceScanCallback() {
                @Override
                public void onDeviceSelected(BluetoothDevice device) {
                    setState(ConnectionState.STATE_CONNECTING);
                    controller.connect(device.getAddress());
                }

                @Override
                public void onCancelled() {
                    // Cancelling fails the attempt only while the state is still STATE_INITIATING,
                    // so a state set meanwhile, for example by a connection broadcast, is kept.
                    if (getState().equals(ConnectionState.STATE_INITIATING))
                        setState(ConnectionState.STATE_FAILED);
                }
            });
        }
    }
}
