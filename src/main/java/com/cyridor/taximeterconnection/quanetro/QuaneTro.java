/*
 * Declares the meter-device contract: on top of ExternalDevice it adds Message2 data listeners,
 * getters for the latest trip info and status, the list of supported requests, and command
 * sending.
 */
package com.cyridor.taximeterconnection.quanetro;

import com.cyridor.taximeterconnection.generic.ExternalDevice;

import app.location.Command;
import app.location.CommandRequest;
import app.location.CommandResponse;
import app.location.Message2;
import app.location.MeterStatus;
import app.location.TripInfo;

import java.util.List;

public interface QuaneTro extends ExternalDevice {
    interface DataListener {
        void onMeterData(Message2 data);
    }

    void addListener(DataListener listener);

    void removeListener(DataListener listener);

    TripInfo getTripData();

    MeterStatus getStatus();

    List<CommandRequest> getSupportedRequests();

    CommandResponse sendCommand(Command command);
}
