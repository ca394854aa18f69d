/*
 * Drives a Mitax 400 meter, building its commands with Mi400Commands and logging each one before
 * broadcasting it. Start sets value 1, and a sync sends a shift command followed by a query.
 * Status and data requests both send the same flag command with false. State 1 sends a reset, and
 * state 2 does nothing.
 */
package app.meter;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import app.meter4.Mi400Commands;

public class Mitax400Meter extends MeterDriver {

    public Mitax400Meter(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        sendCommand(Mi400Commands.buildInitCommand());
    }

    @Override
    public void start() {
        sendCommand(Mi400Commands.buildSetValueCommand(1));
    }

    @Override
    public void syncAll() {
        sendCommand(Mi400Commands.buildMeterShiftCommand());
        sendCommand(Mi400Commands.buildQueryCommand());
    }

    @Override
    public void requestStatus() {
        sendCommand(Mi400Commands.buildFlagCommand(false));
    }

    @Override
    public void requestData() {
        sendCommand(Mi400Commands.buildFlagCommand(false));
    }

    @Override
    public void setState1() {
        sendCommand(Mi400Commands.buildResetCommand());
    }

    @Override
    public void setState2() {

    }

    /**
     * ISO-8859-15 maps every byte to one character, so any command can be logged as text; the
     * catch only runs if that charset is unavailable.
     */
    private static void logBytes(byte[] ba) {
        try {
            Log.d("Mitax400", String.format("-> %s", new String(ba, "ISO-8859-15")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every command this class sends passes through here, so every one is logged before it is
     * broadcast.
     */
    @Override
    protected void sendCommand(byte[] ba) {
        logBytes(ba);
        super.sendCommand(ba);
    }
}
