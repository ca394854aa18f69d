/*
 * Drives a meter through the rentenex MeterCommands, sending gate, inquiry, data and shift
 * commands. Initialize closes the gate and start opens it. The two generic states map to the HIRED
 * and TIME_OFF driver statuses, and setVacant adds VACANT. A full sync sends nothing.
 */
package app.meter;

import android.content.Context;

public class TaxiStatusMeter extends MeterDriver {

    public TaxiStatusMeter(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        sendCommand(rentenex.MeterCommands.closeGateCommand());
    }

    @Override
    public void start() {
        sendCommand(rentenex.MeterCommands.openGateCommand());
    }

    @Override
    public void syncAll() {}

    @Override
    public void requestStatus() {
        sendCommand(rentenex.MeterCommands.inquiryCommand());
    }

    @Override
    public void requestData() {
        sendCommand(rentenex.MeterCommands.dataCommand());
    }

    @Override
    public void setState1() {
        sendCommand(rentenex.MeterCommands.shiftCommand(rentenex.MeterCommands.DriverStatus.HIRED));
    }

    @Override
    public void setState2() {
        sendCommand(rentenex.MeterCommands.shiftCommand(rentenex.MeterCommands.DriverStatus.TIME_OFF));
    }

    public void setVacant() {
        sendCommand(rentenex.MeterCommands.shiftCommand(rentenex.MeterCommands.DriverStatus.VACANT));
    }

    /**
     * walkUp and queueUp are combined into one gate command.
     */
    public void setStatusFlags(boolean walkUp, boolean queueUp) {
        sendCommand(rentenex.MeterCommands.gateCommand(walkUp, queueUp));
    }
}
