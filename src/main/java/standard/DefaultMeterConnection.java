/*
 * Speaks the S600 framing to a meter over the base class's Bluetooth streams. Incoming frames,
 * ending at ETX, reach onFrame, which either wakes the writer on an ACK or answers a report with a
 * poll and passes it to handleReport. handleReport fills reused S700 objects and broadcasts them
 * as Intents. The writer sends queued frames one at a time, waiting on the acked and reported
 * flags that onFrame sets under their locks.
 */
package standard;

import android.content.Context;
import android.content.Intent;

import app.fenrano.FenraNo;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.BluetoothStreamManager;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data.S700MeterBroadCast;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data.S700MeterInfo;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data.S700Statistics;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import protocol.MeterReport2;
import protocol.S600Codec;

/**
 * The Centrodyne S700 link (and any meter without its own protocol): the S600 framing, with the
 * reports broadcast as "s700." actions carrying the S700 data classes.
 */
public class DefaultMeterConnection extends BluetoothStreamManager<MeterReport2> {

    /**
     * Built once and shared by every instance: the poll frame sent after each report, and the
     * one-byte ETX delimiter.
     */
    private static final byte[] pollFrame = S600Codec.buildFrame((byte) 'Z');
    private static final byte[] endFrame = new byte[] { S600Codec.ETX };
    /**
     * Monitors for the ACK and report handshakes. acked and reported are only read or written
     * while holding the matching monitor, which is how the writer sees onFrame's updates.
     */
    private static final String FLAG_ACK = "S700_ACK_LOCK";
    private static final String FLAG_RPT = "S700_RPT_LOCK";

    /**
     * Each data object is reused for every report, so fields missing from a short report keep
     * their earlier values in later broadcasts.
     */
    private final S700MeterBroadCast broadcast = new S700MeterBroadCast();
    private final S700Statistics statistics = new S700Statistics();
    private final S700MeterInfo meterInfo = new S700MeterInfo();
    private boolean acked;
    private boolean reported;

    public DefaultMeterConnection(Context context, InputStream in, OutputStream out) {
        super(context, in, out);
    }

    @Override
    protected void onFrame(List<Byte> frame) {
        byte[] b = S600Codec.toByteArray(frame);
        byte type = S600Codec.readType(b);
        byte[] data = S600Codec.readData(b);
        // 'p' frames and yes/no codes only wake the writer; any other type counts as a report.
        if (type == 'p' || FenraNo.isYesNoCode(type, data)) {
            synchronized (FLAG_ACK) {
                acked = true;
                FLAG_ACK.notifyAll();
            }
        } else {
            // The poll reply and the report flag both come before parsing, so a writer waiting on
            // FLAG_RPT resumes even if handleReport then throws.
            send(pollFrame);
            synchronized (FLAG_RPT) {
                reported = true;
                FLAG_RPT.notifyAll();
            }
            handleReport(new MeterReport2(type, data));
        }
    }

    /**
     * 'A' state, rate, time and distance; 'K' totals of the trip; 'O'/'R' statistics; 'v' meter
     * information. Numbers are ASCII digits at the same offsets as on the S600.
     */
    protected void handleReport(MeterReport2 report) {
        byte[] data = report.getData();
        switch (report.getType()) {
            case 'A':
                // State needs one byte, while rate and distance need more than 10. A digit byte
                // minus 0x30 is its value, e.g. '3' (0x33) gives 3.
                if (data.length > 0) {
                    broadcast.setState(data[0] - 0x30);
                }
                if (data.length > 10) {
                    broadcast.setRate(data[1] - 0x30);
                    broadcast.getTrip().setDistance(S600Codec.parseNumber(data, 7, 4));
                }
                send("s700.MeterBroadcast", broadcast);
                break;
            case 'K':
                // A 'K' shorter than 36 bytes still broadcasts, with the trip left as before. 'O'
                // and 'R' shorter than 61 bytes do the same with the statistics.
                if (data.length >= 36) {
                    broadcast.getTrip().setFare(S600Codec.parseNumber(data, 8, 8));
                    broadcast.getTrip().setDistance(S600Codec.parseNumber(data, 16, 4));
                    broadcast.getTrip().setExtras(S600Codec.parseNumber(data, 28, 8));
                }
                send("s700.MeterBroadcast", broadcast);
                break;
            case 'O':
            case 'R':
                if (data.length >= 61) {
                    statistics.setDistanceUnit(data[0] - 0x30);
                    statistics.setTotalFare(S600Codec.parseNumber(data, 1, 10));
                    statistics.setTotalExtras(S600Codec.parseNumber(data, 11, 10));
                    statistics.setTotalTax(S600Codec.parseNumber(data, 21, 10));
                    statistics.setTotalDistance(S600Codec.parseNumber(data, 31, 10));
                    statistics.setTotalPaidDistance(S600Codec.parseNumber(data, 41, 10));
                    statistics.setTotalTrips(S600Codec.parseNumber(data, 51, 10));
                }
                send("s700.ReportMeterStatistics", statistics);
                break;
            case 'v':
                meterInfo.parseRecord(data);
                send("s700.ReportMeterInfo", meterInfo);
                break;
        }
    }

    private void send(String action, android.os.Parcelable value) {
        Intent intent = new Intent(action);
        intent.putExtra("DATA", value);
        broadcast(intent);
    }

    @Override
    protected byte[] getDelimiter() {
        return endFrame;
    }

    /**
     * One command at a time: after sending, wait up to 2 s for the ACK and, for a command that
     * expects a report, up to 2 s more for it.
     */
    @Override
    protected Runnable createWriter() {
        return new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        byte[] frame = outgoing.take();
                        // Both flags are cleared before sending, so an answer to an earlier
                        // command cannot end this command's waits. An answer that lands between
                        // send and wait is still caught, because the flag is checked under the
                        // lock before waiting.
                        synchronized (FLAG_ACK) {
                            acked = false;
                        }
                        synchronized (FLAG_RPT) {
                            reported = false;
                        }
                        send(frame);
                        if (S600Codec.readType(frame) == 'Z') {
                            continue;
                        }
                        synchronized (FLAG_ACK) {
                            if (!acked) {
                                FLAG_ACK.wait(2000);
                            }
                        }
                        // Each wait ends on notify or after 2000 ms. A timeout moves on to the
                        // next queued frame without resending. The report wait applies only when
                        // the byte at index 1 passes FenraNo.isTagB.
                        if (FenraNo.isTagB(frame[1])) {
                            synchronized (FLAG_RPT) {
                                if (!reported) {
                                    FLAG_RPT.wait(2000);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt in take or wait ends the writer thread, and frames still
                        // queued are never sent.
                        return;
                    }
                }
            }
        };
    }
}
