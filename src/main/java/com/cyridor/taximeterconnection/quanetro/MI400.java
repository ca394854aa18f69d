/*
 * Drives a meter of the MITAX_400 meter type through MeterBluetoothService and turns the responses
 * it broadcasts into meter info, status and trip stats for listeners. setCallback binds the
 * service and registers for two mi400 actions. Once the connection is up, onConnectionChanged asks
 * the driver from getProtocol for status, a full sync and data. Responses arrive as Response
 * parcels: a version response decides hireSupported, which widens both getSupportedRequests and
 * sendCommand. Meter state responses update meterStatus and, for paying modes that have a fare
 * table, tripStats. The bound flag is read and written under this object's lock in setCallback and
 * destroy.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bluetooth.ConnectionState;
import bluetooth.DeviceScanCallback;
import bluetooth.MeterType;

import com.cyridor.taximeterconnection.generic.ExternalDevice;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.MeterBluetoothService;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.mi400.protocol.response.Response;

import app.location.Command;
import app.location.CommandRequest;
import app.location.CommandResponse;
import app.location.MeterInfo;
import app.location.MeterInfoMessage;
import app.location.MeterStatus;

import app.meter.Mitax400Meter;
import app.meter.MeterDriver;

import app.codes2.FareMessage;
import app.codes2.MeterShiftType;
import app.receipt2.ReceiptKind;

import meter.mode.MeterMode;

import java.util.ArrayList;
import java.util.List;

import resources.Strings;
import ui.Notifier;

public final class MI400 extends BasicQuaneTroImpl{

    /**
     * A single MeterInfo is updated in place by version and shift responses and resent whole, with
     * a fresh time, after each change.
     */
    private final MeterInfo meterInfo = new MeterInfo();
    /**
     * False until a version response with variant ReceiptKind.R arrives; it gates the four state
     * and enable commands.
     */
    private boolean hireSupported = false;
    private MeterBluetoothService bluetoothService;

    /**
     * Holds the result of bindService and is guarded by this object's lock, so destroy unbinds
     * only a bind that succeeded, and only once.
     */
    private boolean bound = false;

    /**
     * setCallback assigns callback before bindService, so onReady can reach it here.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Mitax400", "BtMeterService connected");
            bluetoothService = ((MeterBluetoothService.LocalBinder) service).getService();
            bluetoothService.setMeterType(MeterType.MITAX_400);
            if (callback != null)
                callback.onReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setState(ConnectionState.STATE_NONE);
        }
    };

    public MI400(Context context) {
        // Mitax400Meter is the protocol object handed to init; this class reaches its driver only
        // through getProtocol.
        super.init(context, new Mitax400Meter(context));
    }

    private void onConnectionChanged(Intent intent) {
        ConnectionState state = (ConnectionState) intent.getSerializableExtra("connection_state");
        setState(state);

        // There is no delay here: status, a full sync and data are requested as soon as
        // STATE_CONNECTED arrives.
        if (state == ConnectionState.STATE_CONNECTED) {
            MeterDriver client = getProtocol();
            client.requestStatus();
            client.syncAll();
            client.requestData();
        }
    }

    /**
     * Resends the shared meterInfo with the current time; it is called after each version or shift
     * update.
     */
    private void requestMeterInfo() {
        meterInfo.setTime(System.currentTimeMillis());
        notifyListeners(new MeterInfoMessage(meterInfo));
    }

    /**
     * Stamps meterStatus with the current time before notifying, so repeated reports of the same
     * status still carry a new time.
     */
    private void reportStatus() {
        meterStatus.setTime(System.currentTimeMillis());
        notifyMeterStatus();
    }

    private void onMeterInfo(Intent intent) {
        Response response = intent.getParcelableExtra("DATA");
        // Readiness is set for every ReportMeterInfo broadcast, before the payload type is
        // checked.
        setReady(true);
        if (response instanceof Response.VersionQueryResponse) {
            Response.VersionQueryResponse request = (Response.VersionQueryResponse) response;
            // Only variant R enables the hire commands; any other variant, including one in a
            // later response, turns them off again.
            hireSupported = request.getVariant() == ReceiptKind.R;
            meterInfo.setPlate(request.getId());
            meterInfo.setDriverName(request.getSerial());
            meterInfo.setVersion(request.getId());
            requestMeterInfo();
        } else if (response instanceof Response.MeterStateResponse) {
            // Paying modes set the status and, when they have a fare table, the trip stats;
            // METER_GENERAL_STATUS only updates meter info and returns without a status report.
            MeterMode mode = ((Response.MeterStateResponse) response).getState();
            MeterStatus.MeterState high_level_status = null;
            switch (mode.getType()) {
                case METER_TO_PAY:
                case METER_TO_PAY_ALT:
                    // TIMEOFF survives the fall-through because the hired case fills in HIRED only
                    // when no status is set yet.
                    high_level_status = MeterStatus.MeterState.TIMEOFF;
                    // falls through to report the fare as well
                case METER_HIRED:
                    if (high_level_status == null) {
                        high_level_status = MeterStatus.MeterState.HIRED;
                    }
                    // Both to-pay types and METER_HIRED are treated as PaymentMode here; without a
                    // tier, only the status is reported.
                    MeterMode.PaymentMode paying_mode = (MeterMode.PaymentMode) mode;
                    if (paying_mode.hasTier()) {
                        int fare_total = 0;
                        int tax_rate = 0;
                        int supplement = 0;
                        int passenger_count = 0;
                        FareMessage fare = paying_mode.getTable();
                        // The total starts from the table's second amount; each FARE_INFO field
                        // adds its amount, supplements are summed, and the last VAT rate and the
                        // last fare-info version win.
                        fare_total = fare.getSecondAmount().getCents();
                        boolean found = false;
                        for (FareMessage.FareField field : fare.getFields()) {
                            switch (field.getType()) {
                                case FIELD_SUPPLEMENTAL_FARE:
                                    FareMessage.FareField.SupplementalFareField supplement_field = (FareMessage.FareField.SupplementalFareField) field;
                                    supplement += supplement_field.getAmount().getCents();
                                    break;
                                case FIELD_FARE_INFO:
                                    FareMessage.FareField.FareInfoField fare_field = (FareMessage.FareField.FareInfoField) field;
                                    fare_total += fare_field.getAmount().getCents();
                                    passenger_count = fare_field.getVersion().getCode();
                                    if (fare_field.getDuration() != null) {
                                        // When a fare-info field has a duration, its total in
                                        // seconds goes to the extra value.
                                        tripStats.setExtraValue(fare_field.getDuration().totalSeconds());
                                    }
                                    found = true;
                                    break;
                                case FIELD_VAT_RATE:
                                    FareMessage.FareField.VatRateField tax_field = (FareMessage.FareField.VatRateField) field;
                                    tax_rate = tax_field.getRate().getCents();
                                    break;
                            }
                        }
                        // With no FARE_INFO field, the total is the second amount alone and the
                        // passenger count comes from the table's version code.
                        if (!found) {
                            fare_total = fare.getSecondAmount().getCents();
                            passenger_count = fare.getVersion().getCode();
                        }
                        // Cents are scaled by 10 and the tax rate is stored unscaled; for example
                        // a second amount of 1000, one fare-info of 250 and supplements of 100 and
                        // 50 give fare_total 1250, supplement 150, extra count 14000, waiting time
                        // 12500 and fare amount 1500.
                        tripStats.setExtraCount((fare_total + supplement) * 10);
                        tripStats.setWaitingTime(fare_total * 10);
                        tripStats.setFareAmount(supplement * 10);
                        tripStats.setDistance(tax_rate);
                        tripStats.setPassengers(passenger_count);
                        reportFare();
                    }
                    break;
                case METER_FOR_HIRE:
                    high_level_status = MeterStatus.MeterState.VACANT;
                    break;
                case METER_OFF:
                    high_level_status = MeterStatus.MeterState.DISABLED;
                    break;
                case METER_GENERAL_STATUS:
                    MeterMode.GeneralStatusMode general_status = (MeterMode.GeneralStatusMode) mode;
                    if (general_status.getStatus() == MeterShiftType.GQ_METER_SHIFT) {
                        meterInfo.setDriverName(general_status.getFirstText());
                        meterInfo.setSerial(general_status.getSecondNumberText());
                        requestMeterInfo();
                    }
                    // Returning here skips both the status update and reportStatus.
                    return;
            }
            // Mode types not listed above leave the previous status in place, but a status report
            // with a new time is still sent.
            if (high_level_status != null) {
                meterStatus.setStatus(high_level_status);
            }
            reportStatus();
        }
    }

    /**
     * Stamps tripStats through setDuration with the current time in milliseconds, then notifies
     * trip listeners.
     */
    private void reportFare() {
        tripStats.setDuration(System.currentTimeMillis());
        notifyTripStats();
    }

    @Override
    public void setCallback(ExternalDevice.ReadyCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(getContext(), MeterBluetoothService.class);
        // bound is written under the same lock that destroy takes, so the two never interleave on
        // it.
        synchronized (this) {
            bound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Only connection changes and meter-info responses are received; all meter data arrives
        // through the second action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mi400.connectionChanged");
        filter.addAction("mi400.ReportMeterInfo");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, filter);
    }

    @Override
    public List<CommandRequest> getSupportedRequests() {
        List<CommandRequest> r = new ArrayList<>();
        r.add(new CommandRequest(Command.CommandType.REQUEST_METER_INFO));
        r.add(new CommandRequest(Command.CommandType.REQUEST_STATUS));
        r.add(new CommandRequest(Command.CommandType.REQUEST_TRIP_INFO));
        if (hireSupported) {
            r.add(new CommandRequest(Command.CommandType.GO_HIRED));
            r.add(new CommandRequest(Command.CommandType.GO_TIME_OFF));
            r.add(new CommandRequest(Command.CommandType.ENABLE));
            r.add(new CommandRequest(Command.CommandType.DISABLE));
        }
        return r;
    }

    @Override
    public void destroy() {
        // An IllegalArgumentException from any step ends destroy quietly.
        try {
            synchronized (this) {
                if (bound) {
                    // Cleared before unbindService, so a repeated destroy does not unbind again
                    // even if the first unbind threw.
                    bound = false;
                    getContext().unbindService(serviceConnection);
                }
            }
            // Disconnect and stop happen only while the service reports that it is bound.
            if (bluetoothService != null && bluetoothService.isBound()) {
                bluetoothService.disconnect();
                bluetoothService.stopMeterService();
            }
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
        } catch(IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    public CommandResponse sendCommand(Command command) {
        // Query commands work for every meter; the rest are accepted only when hireSupported is
        // true, and GO_VACANT is not handled here.
        MeterDriver client = getProtocol();
        switch (command.getType()) {
            case REQUEST_STATUS:
                client.requestStatus();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case REQUEST_TRIP_INFO:
                client.requestData();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            case REQUEST_METER_INFO:
                client.syncAll();
                return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
        }
        if (hireSupported) {
            switch (command.getType()) {
                case DISABLE:
                    client.initialize();
                    return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
                case ENABLE:
                    client.start();
                    return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
                case GO_HIRED:
                    client.setState1();
                    return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
                case GO_TIME_OFF:
                    client.setState2();
                    return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
            }
        }
        // Reached for types not handled above, and for the hire commands before a variant R
        // version response has arrived.
        return new CommandResponse(command.getType(), CommandResponse.ResultCode.UNKNOWN_COMMAND);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing against the string constants handles a null action without throwing.
        final String action = intent.getAction();
        if ("mi400.connectionChanged".equals(action)) {
            onConnectionChanged(intent);
        } else if ("mi400.ReportMeterInfo".equals(action)) {
            onMeterInfo(intent);
        }
    }

    @Override
    protected void notifyTimeout() {
        // The same title-and-hint notification, using the MITAX title string.
        String message = getContext().getString(Strings.MITAX_TITLE) + ": " + getContext().getString(Strings.RECONNECT_HINT);
        Notifier.showNotification(getContext(), message);
    }

    @Override
    protected void connectDevice() {
        // STATE_INITIATING marks the attempt before a device is chosen; when no address is stored,
        // a picker keyed "MITAX400" is shown.
        setState(ConnectionState.STATE_INITIATING);
        if (address != null) {
            getProtocol().connect(address);
        } else {
            Notifier.pickDevice("MITAX400", getContext(), new DeviceScanCallback() {
                @Override
                public void onDeviceSelected(BluetoothDevice device) {
                    setState(ConnectionState.STATE_CONNECTING);
                    getProtocol().connect(device.getAddress());
                }

                @Override
                public void onCancelled() {
                    // A cancel fails only an attempt that is still in STATE_INITIATING, and leaves
                    // any state set in the meantime.
                    if (getState().equals(ConnectionState.STATE_INITIATING))
                        setState(ConnectionState.STATE_FAILED);
                }
            });
        }
    }
}
