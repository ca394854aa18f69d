/*
 * Runs the meter's Bluetooth stream with frames split on carriage return. Each received frame is
 * decoded as ISO-8859-15 text, parsed into a Response, logged, and sent as a local broadcast
 * "mi400.ReportMeterInfo" with the response under the "DATA" extra. A writer loop takes queued
 * outgoing frames and sends them while the connection runs.
 */
package app.meter4;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.BluetoothStreamManager;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.mi400.protocol.response.Response;

import protocol.S600Codec;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class Mi400MeterConnection extends BluetoothStreamManager<Response> {

    /**
     * 0x0d is the ASCII carriage return that ends each frame.
     */
    private static final byte[] TERMINATOR = {0x0d};

    public Mi400MeterConnection(Context context, InputStream input, OutputStream output) {
        super(context, input, output);
    }

    @Override
    protected byte[] getDelimiter() {
        return TERMINATOR;
    }

    @Override
    protected boolean hasCompleteFrame(List<Byte> buffer) {
        return true;
    }

    @Override
    protected void onFrame(List<Byte> buffer) {
        byte[] data = S600Codec.toByteArray(buffer);
        String s;
        try {
            s = new String(data, "ISO-8859-15");
        } catch (UnsupportedEncodingException e) {
            s = new String(data);
        }
        // Parse may return null; such text is only logged, never broadcast.
        Response response = Response.parse(s);
        logResponse(response, s);
        if (response != null) {
            broadcastResponse(response);
        }
    }

    @Override
    protected Runnable createWriter() {
        return new Runnable() {

            @Override
            public void run() {
                // take blocks until a frame is queued; an interrupt is ignored, and the loop exits
                // only once running becomes false.
                while(running) {
                    try {
                        byte[] frame = outgoing.take();
                        send(frame);
                    } catch (InterruptedException e) {
                        // retry if interrupted
                    }
                }
            }
        };
    }

    /**
     * Text that failed to parse is logged with a "!" mark, but only when longer than 3 characters.
     * A parsed response is logged alone when its toString matches the raw text, and next to the
     * raw text when it differs.
     */
    private static void logResponse(Response response, String str) {
        if ((response == null && str.length() > 3) ||
                (response != null && str.equals(response.toString()))) {
            Log.d("Mitax400", String.format("%s<- %s\n",response == null ? "!" : "", str));
        } else if (response != null && !str.equals(response.toString())) {
            Log.d("Mitax400", String.format("<- %s   (%s)\n", str, response.toString()));
        }
    }

    protected void broadcastResponse(Response r) {
        Intent intent = new Intent("mi400.ReportMeterInfo");
        intent.putExtra("DATA", r);
        LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(intent);
    }
}
