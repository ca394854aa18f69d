/*
 * Drives an AM32 meter that answers start, sync, status and data requests by requesting trip
 * statistics, and that rejects both state setters. A trip statistics request broadcasts a local
 * intent for the meta service and also sends an echo command. Outgoing commands are converted to
 * bytes through their string form and passed to the inherited sendCommand broadcast.
 */
package app.meter;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import command.Command;

public final class Am32Meter extends MeterDriver {

    public Am32Meter(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        // not needed
    }

    @Override
    public void start() {
        requestTripStats();
    }

    @Override
    public void syncAll() {
        requestTripStats();
    }

    @Override
    public void requestStatus() {
        requestTripStats();
    }

    @Override
    public void requestData() {
        requestTripStats();
    }

    @Override
    public void setState1() {
        unsupportedRemote();
    }

    @Override
    public void setState2() {
        unsupportedRemote();
    }

    /**
     * Callers of setState1 or setState2 get this exception instead of a silent no-op.
     */
    private void unsupportedRemote() {
        throw new UnsupportedOperationException("AM32 does not support remote control");
    }

    private void sendMessage(command.Command cmd) {
        sendCommand(toBytes(cmd));
    }

    private static byte[] toBytes(command.Command cmd) {
        // String.getBytes() with no argument encodes in the platform default charset.
        return cmd.toString().getBytes();
    }

    public void sendPing() {
        sendMessage(command.Command.MetaCommand.CLEAR_COMMAND);
    }

    public void requestTripStats() {
        LocalBroadcastManager h = LocalBroadcastManager.getInstance(context);
        h.sendBroadcast(new Intent("am32.service.meta.tripstats.req"));
        sendMessage(new Command.EchoCommand("PING"));
    }
}
