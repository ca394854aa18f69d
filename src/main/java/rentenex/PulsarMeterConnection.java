/*
 * Runs the meter's Bluetooth byte stream on top of BluetoothStreamManager, which uses endMarker
 * from getDelimiter. onFrame either acknowledges and dispatches a report or marks an
 * acknowledgement. dispatchMessage parses report payloads into shared objects and sends them as
 * Android broadcast intents. The writer sends one queued command at a time. After each send it
 * waits up to 2 seconds for an acknowledgement and, for some types, 2 more for a report. Reader
 * and writer coordinate through two flags guarded by the "ACK_LOCK" and "RPT_LOCK" monitors.
 */
package rentenex;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.BluetoothStreamManager;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.pulsar2030.data.Pulsar2030BroadCast;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.pulsar2030.data.Pulsar2030Statistics;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.codes.ByteCodes;
import protocol.MeterReport2;
import protocol.S600Codec;

public class PulsarMeterConnection extends BluetoothStreamManager<MeterReport2>
{

    private static final String logTag = "zg.a";

    /**
     * Filled in place by 'O' frames and sent with the statistics intent.
     */
    private Pulsar2030Statistics statistics = new Pulsar2030Statistics();
    /**
     * One instance is reused for every frame. Fields from 'A', 'J', 'h' and 'K' frames accumulate
     * in it, and the same object goes into each broadcast intent.
     */
    private Pulsar2030BroadCast broadcast = new Pulsar2030BroadCast();

    /**
     * Sent straight through send in onFrame, bypassing the outgoing queue and so the writer's
     * waits.
     */
    private static final byte[] ackMessage = new byte[]{0x02, 0x5A, 0x00, 0x58, 0x03};
    private static final byte[] endMarker = new byte[]{0x03};

    /**
     * The two flags are set by onFrame and cleared by the writer, each only under its own lock.
     * They record a reply that arrives before the writer starts waiting.
     */
    private boolean ackReceived;
    private boolean reportReceived;

    public PulsarMeterConnection(Context context, InputStream inputStream, OutputStream outputStream)
    {
        super(context, inputStream, outputStream);
    }

    /**
     * Null-safe minimum length check; when it fails, parsers return without touching state, so
     * earlier values stay in place.
     */
    private static boolean hasLength(byte[] data, int length)
    {
        return data != null && data.length >= length;
    }

    private void parseBroadcastStatus(byte[] data)
    {
        if (!hasLength(data, 1))
            return;

        // Subtracting 0x30 turns an ASCII digit into its value, e.g. '3' (0x33) becomes 3.
        broadcast.setStatus(data[0] - 0x30);
    }

    private void parseStatistics(byte[] data)
    {
        // 61 = one status digit plus six 10-character numbers at offsets 1, 11, 21, 31, 41 and 51.
        if (!hasLength(data, 61))
            return;

        statistics.setStatus(data[0] - 0x30);
        statistics.setTotalDistance(S600Codec.parseNumber(data, 1, 10));
        statistics.setHiredDistance(S600Codec.parseNumber(data, 11, 10));
        statistics.setTotalTrips(S600Codec.parseNumber(data, 21, 10));
        statistics.setTotalFare(S600Codec.parseNumber(data, 31, 10));
        statistics.setTotalExtras(S600Codec.parseNumber(data, 41, 10));
        statistics.setTotalTime(S600Codec.parseNumber(data, 51, 10));
    }

    private void parseFlags(byte[] data)
    {
        if (!hasLength(data, 3))
            return;

        broadcast.setStatus(data[0] - 0x30);
        broadcast.setFlags(data[1] - 0x30);
        // Enabled only when the third byte is exactly '1'; any other byte means disabled.
        broadcast.setEnabled(data[2] == '1');

    }

    private void parseShortFare(byte[] data)
    {
        // Fare and tariff, 8 characters each, 16 in all; other trip fields keep their previous
        // values.
        if (!hasLength(data, 16))
            return;

        broadcast.getTrip().setFare(S600Codec.parseNumber(data, 0, 8));
        broadcast.getTrip().setTariff(S600Codec.parseNumber(data, 8, 8));
    }

    private void parseFullFare(byte[] data)
    {
        // 63 = fare 8 + distance 8 + tariff 4 + duration 8 + description 35, read back to back
        // from offset 0.
        if (!hasLength(data, 63))
            return;

        broadcast.getTrip().setFare(S600Codec.parseNumber(data, 0, 8));
        broadcast.getTrip().setDistance(S600Codec.parseNumber(data, 8, 8));
        broadcast.getTrip().setTariff(S600Codec.parseNumber(data, 16, 4));
        broadcast.getTrip().setDuration(S600Codec.parseNumber(data, 20, 8));
        broadcast.getTrip().setDescription(S600Codec.readString(data, 28, 35));
    }

    private void broadcastMessage(byte code)
    {
        // The 'O' branch runs only when isKnownByte rejects the code; a code matching neither
        // sends nothing.
        if (ByteCodes.isKnownByte(code))
        {
            Intent intent = new Intent("pulsar.MeterBroadcast");
            intent.putExtra("DATA", broadcast);

            broadcast(intent);
        }
        else if (code == 'O')
        {
            Intent intent = new Intent("pulsar.ReportMeterStatistics");
            intent.putExtra("DATA", statistics);

            broadcast(intent);
        }
    }

    @Override
    protected byte[] getDelimiter()
    {
        return PulsarMeterConnection.endMarker;
    }

    @Override
    protected void onFrame(List<Byte> frame)
    {

        byte[] command = S600Codec.toByteArray(frame);

        byte code = S600Codec.readType(command);
        byte[] data = S600Codec.readData(command);

        // 'Y' is only logged; the frame still goes through the classification below.
        if (code == (byte) 'Y')
            Log.d(logTag, "processMessageBuffer: Unsupported command");

        // Reports are acknowledged and wake a writer waiting for a report;
        // everything else wakes a writer waiting for an acknowledgement.
        if (!ByteCodes.isEmptyOrValidCode(code, data))
        {
            // The acknowledgement is written before the report is parsed or broadcast.
            send(PulsarMeterConnection.ackMessage);

            // String literals are interned, so this is the same monitor the writer waits on.
            // notifyAll comes before dispatch, but a waiting writer resumes only after this whole
            // block, parsing and broadcasting included, has finished.
            synchronized ("RPT_LOCK")
            {
                reportReceived = true;
                "RPT_LOCK".notifyAll();

                dispatchMessage(new MeterReport2(code, data));
            }
        }
        else
        {
            // Every frame not classed as a report wakes the writer's acknowledgement wait.
            synchronized ("ACK_LOCK")
            {
                ackReceived = true;
                "ACK_LOCK".notifyAll();
            }
        }
    }

    @Override
    protected Runnable createWriter()
    {
        return new Runnable()
        {
            byte[] current;

            @Override
            public void run()
            {
                // Loops while running is true; take waits for the next queued command and can be
                // interrupted.
                while (PulsarMeterConnection.this.running)
                {
                    try
                    {
                        current = outgoing.take();

                        if (current != null)
                        {
                            // Both flags are cleared before sending, so replies to an earlier
                            // command cannot satisfy the waits for this one.
                            synchronized ("ACK_LOCK")
                            {
                                ackReceived = false;
                            }
                            synchronized ("RPT_LOCK")
                            {
                                reportReceived = false;
                            }
                            send(current);

                            if (S600Codec.readType(current) == 'Z') //an acknowledgement gets no reply
                                continue;

                            try
                            {
                                synchronized ("ACK_LOCK")
                                {
                                    // Checking the flag under the lock also covers an
                                    // acknowledgement that arrived between send and wait. After
                                    // 2000 ms the writer moves on without retry or error.
                                    if (!ackReceived)
                                        "ACK_LOCK".wait(2000);
                                }

                                // Only types accepted by isKnownCharCode wait for a report, so
                                // their worst case is 2000 + 2000 = 4000 ms before the next take.
                                if (ByteCodes.isKnownCharCode(S600Codec.readType(current)))
                                {
                                    try
                                    {
                                        synchronized ("RPT_LOCK")
                                        {
                                            if (!reportReceived)
                                                "RPT_LOCK".wait(2000);
                                        }
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            catch (InterruptedException e)
                            {
                                // An interrupt is only logged; the loop continues while running is
                                // true.
                                e.printStackTrace();
                            }
                        }

                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    protected void dispatchMessage(MeterReport2 message)
    {

        // A type with no parser still reaches broadcastMessage below, with the objects unchanged.
        switch (message.getType())
        {
            case 'A':
                parseBroadcastStatus(message.getData());
                break;
            case 'O':
                parseStatistics(message.getData());
                break;
            case 'J':
                parseFlags(message.getData());
                break;
            case 'h':
                parseShortFare(message.getData());
                break;
            case 'K':
                parseFullFare(message.getData());
                break;
            default:
                break;
        }

        broadcastMessage(message.getType());
    }
}
