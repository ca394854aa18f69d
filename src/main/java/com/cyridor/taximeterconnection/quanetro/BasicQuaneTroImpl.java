/*
 * Shared base for meter devices: holds the MeterDriver given to init, one mutable TripInfo and
 * MeterStatus that subclasses fill in, and the set of data listeners. Subclasses update those
 * objects and call notifyTripStats or notifyMeterStatus, which wrap them in a message and hand it
 * to each listener on the calling thread. initiate checks Bluetooth and then calls the subclass's
 * connectDevice. init must run in the subclass constructor before disconnect or getProtocol are
 * used.
 */
package com.cyridor.taximeterconnection.quanetro;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.cyridor.taximeterconnection.generic.ExternalDeviceImpl;

import app.location.Message2;
import app.location.MeterStatus;
import app.location.MeterStatusMessage;
import app.location.TripInfo;
import app.location.TripInfoMessage;

import app.meter.MeterDriver;

import res.Strings;

import ui.Notifier;

import java.util.HashSet;
import java.util.Set;

public abstract class BasicQuaneTroImpl extends ExternalDeviceImpl implements QuaneTro {

    private MeterDriver protocol;
    private Set<DataListener> listeners = new HashSet<>();
    /**
     * getTripData returns this same object, so whoever holds it sees later updates.
     */
    protected TripInfo tripStats = new TripInfo();
    protected MeterStatus meterStatus = new MeterStatus();

    void notifyListeners(Message2 tripStats) {
        for (DataListener listener : listeners) {
            listener.onMeterData(tripStats);
        }
    }

    protected void notifyMeterStatus() {
        notifyListeners(new MeterStatusMessage(meterStatus));
    }

    protected void notifyTripStats() {
        notifyListeners(new TripInfoMessage(tripStats));
    }

    @Override
    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    @Override
    public TripInfo getTripData() {
        return tripStats;
    }

    @Override
    public void initiate() {
        // With no Bluetooth adapter, or with Bluetooth off, connectDevice is not called and the
        // user is notified or asked to enable it instead.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            //no bt support
            Notifier.showBluetoothUnsupported(getContext());
        } else {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Notifier.showToast(getContext(), Strings.bluetoothDisabled);
                Notifier.requestEnableBluetooth(getContext(), 8163);
            } else {
                connectDevice();
            }
        }

    }


    @Override
    public void disconnect() {
        protocol.disconnect();
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }


    protected abstract void connectDevice();


    @Override
    public MeterStatus getStatus() {
        return meterStatus;
    }

    public MeterDriver getProtocol() {
        return protocol;
    }

    protected void init(Context context, MeterDriver protocol) {
        super.setContext(context);
        this.protocol = protocol;
    }




}
