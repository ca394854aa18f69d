/*
 * Turns CR LF-delimited ASCII lines from the meter stream into local broadcasts, chosen by each
 * line's first word. A receiver registered in the constructor answers a request broadcast by
 * queueing a STATS command on the shared outgoing queue. The writer thread from createWriter sends
 * whatever that queue holds. So the receiver never writes the stream itself, and incoming frames
 * are decoded and trimmed in onFrame before onLine parses them.
 */
package autometrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.BluetoothStreamManager;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.am32.api.ServiceData;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.am32.util.TravelMetrics;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import meterstate.ServiceState;

/**
 * The AM32 link: text lines ended by CR LF. An echoed "ECHO ..." verifies the link
 * ("am32.verified"); a "STATS state first second third count millis" line becomes the trip
 * statistics broadcast ("am32.service.meta.tripstats"). The statistics are asked for ("STATS")
 * when Am32Meter broadcasts "am32.service.meta.tripstats.req".
 */
public class AutometricsAm32Connection extends BluetoothStreamManager<String> {

    private static final byte[] endLine = new byte[] { '\r', '\n' };

    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only queues the command; the writer thread built in createWriter sends it.
            enqueue("STATS\r\n".getBytes(StandardCharsets.US_ASCII));
        }
    };

    public AutometricsAm32Connection(Context context, InputStream input, OutputStream output) {
        super(context, input, output);
        LocalBroadcastManager.getInstance(context).registerReceiver(requestReceiver, new IntentFilter("am32.service.meta.tripstats.req"));
    }

    @Override
    protected boolean hasCompleteFrame(List<Byte> input) {
        // Any input handed here is taken as one whole frame.
        return true;
    }

    @Override
    protected void onFrame(List<Byte> input) {
        byte[] bytes = new byte[input.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = input.get(i);
        }
        // Trimming strips the line end and stray spaces before onLine splits on single spaces.
        onLine(new String(bytes, StandardCharsets.US_ASCII).trim());
    }

    void onLine(String line) {
        String[] parts = line.split(" ");
        // ECHO alone verifies the link. A STATS line needs at least seven words: parts[1] must
        // name a ServiceState constant, parts[2] to parts[4] become ServiceData, and parts[5] and
        // parts[6] become the int and long of TravelMetrics. Shorter lines and other first words
        // are ignored.
        if (parts[0].equals("ECHO")) {
            broadcast(new Intent("am32.verified"));
        } else if (parts[0].equals("STATS") && parts.length >= 7) {
            // A bad number or state name throws an IllegalArgumentException subtype, so the whole
            // report is dropped before anything is broadcast.
            try {
                Intent intent = new Intent("am32.service.meta.tripstats");
                intent.putExtra("am32.data.ServiceState", ServiceState.valueOf(parts[1]));
                intent.putExtra("am32.data.ServiceData", new ServiceData(Integer.valueOf(parts[2]), Integer.valueOf(parts[3]), Integer.valueOf(parts[4])));
                intent.putExtra("am32.data.TravelMetrics", new TravelMetrics(Integer.parseInt(parts[5]), Long.parseLong(parts[6])));
                broadcast(intent);
            } catch (IllegalArgumentException e) {
                // a malformed report is dropped
            }
        }
    }

    @Override
    protected byte[] getDelimiter() {
        return endLine;
    }

    @Override
    public void onAttach(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(requestReceiver);
    }

    @Override
    protected Runnable createWriter() {
        return new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // take blocks until a command is queued; an interrupt ends the writer.
                        send(outgoing.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
    }
}
