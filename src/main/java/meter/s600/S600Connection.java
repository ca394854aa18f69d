package meter.s600;

import android.content.Context;
import android.content.Intent;

import app.fenrano.FenraNo;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.BluetoothStreamManager;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS600.data.S600MeterBroadCast;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS600.data.S600Statistics;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import protocol.MeterReport2;
import protocol.S600Codec;

/**
 * Facilitates the communication with the meter
 */
public class S600Connection extends BluetoothStreamManager<MeterReport2> {

    /**
     * This is sent back at once for every frame that is not an ACK or yes/no reply.
     */
    private static final byte[] pollFrame = new byte[] {0x02, 0x5A, 0x00, 0x58, 0x03 };
    /**
     * The stream reader splits incoming bytes into frames at this byte.
     */
    private static final byte[] endFrame  = new byte[] { 0x03 };

    private S600Statistics statistics = new S600Statistics();
    private S600MeterBroadCast broadcast = new S600MeterBroadCast();

    public S600Connection(Context context, InputStream in, OutputStream out) {
        super(context, in, out);
    }

    /**
     * This is called when a complete frame has been received from the stream, its up to the implementation to detect
     * the boundaries in the frame before invoking this to notify.
     */
    @Override
    protected void onFrame(List<Byte> frame) {
        byte[] b = S600Codec.toByteArray(frame);

        byte type = S600Codec.readType(b);
        byte[] data = S600Codec.readData(b);

        // Detect if the current sent frame is an ACK, then notify the waiter
        if (type == 'p' || FenraNo.isYesNoCode(type, data)) {
            // this is an ACK or YES / NO
            synchronized(FLAG_ACK) {
                ackReceived = true;
                FLAG_ACK.notifyAll();
            }

        } else {
            // Immediately respond with Poll
            this.send(pollFrame);

            synchronized(FLAG_RPT) {
                rptReceived = true;
                FLAG_RPT.notifyAll();
            }

            handleReport(new MeterReport2(type, data));
        }
    }

    /*

        Here be parsing methods

     */

    /**
     * Parses status frame, type 'A'
     */
    private void parseStatusFrame(byte[] data) {
        if(  data == null || data.length <= 0 ) {
            return;
        }

        // Digits arrive as ASCII, so subtracting 0x30 turns '3' into 3.
        broadcast.setState( data[0] - 0x30 );

        // Rate, time and distance need bytes up to index 10, because the distance field ends at
        // 7+4. Shorter frames update the state only.
        if(  data.length <= 10 ) {
            return;
        }

        broadcast.setRate( data[1] - 0x30 );
        broadcast.getTrip().setTime( S600Codec.parseNumber(data,2,5) );
        broadcast.getTrip().setDistance( S600Codec.parseNumber(data,7,4) );
    }

    /**
     * Parses Time / Distance frame, type 'h'
     *
     * @param data - the contents of a frame from the MeterReport2#getData() method
     */
    private void parseRunFrame(byte[] data) {
        // Time and distance are two 8-digit fields at offsets 0 and 8.
        if( data == null || data.length < 16) {
            return;
        }

        broadcast.getTrip().setTime( S600Codec.parseNumber(data,0,8) );
        broadcast.getTrip().setDistance( S600Codec.parseNumber(data,8,8) );

    }

    /**
     * Parses statistics frame, type 'O' or 'R'
     */
    private void parseStatistics(byte[] data) {
        // One unit digit is followed by six 10-digit totals, which makes 1 + 6*10 = 61 bytes.
        if ( data == null || data.length < 61 ) {
            return;
        }

        statistics.setDistanceUnit(data[0] - 0x30);

        statistics.setTotalFare( S600Codec.parseNumber(data,1,10) );
        statistics.setTotalExtras( S600Codec.parseNumber(data,11,10) );
        statistics.setTotalTax( S600Codec.parseNumber(data,21,10) );
        statistics.setTotalDistance( S600Codec.parseNumber(data,31,10) );
        statistics.setTotalPaidDistance( S600Codec.parseNumber(data,41,10) );
        statistics.setTotalTrips( S600Codec.parseNumber(data,51,10) );
    }

    /**
     * Parses totals frame, type 'K'
     */
    private void parseTotalsFrame(byte[] data) {
        // The last field ends at 28+8 = 36. Bytes 20 to 27 are not read.
        if( data == null || data.length < 36) {
            return;
        }

        broadcast.getTrip().setTime( S600Codec.parseNumber(data, 0, 8) );
        broadcast.getTrip().setFare( S600Codec.parseNumber(data, 8, 8) );
        broadcast.getTrip().setDistance( S600Codec.parseNumber(data, 16, 4) );
        broadcast.getTrip().setExtras( S600Codec.parseNumber(data, 28, 8) );

    }

    /**
     * Broadcasts the parsed data for the report types that have a broadcast
     *
     * @param type
     */
    private void broadcastFor(byte type) {
        // The same broadcast and statistics objects are sent each time, so they carry values built
        // up from all earlier frames, not only this one.
        if( FenraNo.isTagA(type) ) {
            // Send meter broadcast
            Intent intent = new Intent("s600.MeterBroadcast");
            intent.putExtra("DATA", broadcast);

            LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(intent);

        } else if( type == 'O' || type == 'R' ) {
            // Send statistics broadcast
            Intent intent = new Intent("s600.ReportMeterStatistics");
            intent.putExtra("DATA", statistics);

            LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(intent);
        }
    }

    @Override
    protected byte[] getDelimiter() {
        return endFrame;
    }

    private static final String FLAG_ACK = "ACK_LOCK";
    private static final String FLAG_RPT = "RPT_LOCK";

    private boolean ackReceived;
    private boolean rptReceived;

    /**
     * The writer to the output stream
     */
    @Override
    protected Runnable createWriter() {
        return new Runnable() {

            byte[] frame;

            @Override
            public void run() {

                // Only one command is in flight at a time. After sending, the writer waits up to 2
                // s for an ACK, then up to 2 s more for a report if the command expects one. A
                // timeout just moves on to the next queued frame.
                while(running) {

                    try {
                        // This blocks until a frame is queued. An interrupt is logged and the loop
                        // carries on while running is true.
                        frame = outgoing.take();

                        if (frame != null) {
                            synchronized (FLAG_ACK) {
                                ackReceived = false;
                            }
                            synchronized (FLAG_RPT) {
                                rptReceived = false;
                            }
                            send(frame);

                            // Do not wait for any response on polls
                            if (S600Codec.readType(frame) == 'Z') {
                                continue;
                            }

                            try {
                                // Wait for ACK
                                synchronized (FLAG_ACK) {
                                    if (!ackReceived) {
                                        FLAG_ACK.wait(2000);
                                    }
                                }

                                // Wait for RESPONSE
                                if (FenraNo.isTagB(frame[1])) {
                                    try {
                                        synchronized (FLAG_RPT) {
                                            if (!rptReceived) {
                                                FLAG_RPT.wait(2000);
                                            }
                                        }

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Parses a report and broadcasts the result
     *
     * @param report
     */
    protected void handleReport(final MeterReport2 report) {

        // Types with no case, and frames too short to parse, still fall through to broadcastFor
        // and resend the previous values.
        switch ( report.getType() ) {
            // Failure
            case 'B':
                if( report.getData() != null && report.getData().length > 0 ) {
                    broadcast.setFailure( report.getData()[0] - 0x30 );
                }
                break;
            // State and failure
            case 'J':
                if( report.getData().length > 1 ) {
                    broadcast.setState( report.getData()[0] - 0x30 );
                    broadcast.setFailure( report.getData()[1] - 0x30 );
                }
                break;

            // Status frame
            case 'A':
                parseStatusFrame( report.getData() );
                break;

            // Time and distance during the run
            case 'h':
                parseRunFrame(report.getData());
                break;

            case 'O':
            case 'R':
                parseStatistics( report.getData() );
                break;

            // Meter totals
            case 'K':
                parseTotalsFrame( report.getData() );
                break;

            // Current rate
            case 'b':
                // The rate is one ASCII digit at index 0. It is replaced by the number at offsets
                // 2 and 3 when data has more than 3 bytes, so "1x07" gives 7.
                if( report.getData() != null && report.getData().length > 0 ) {
                    int zone = report.getData()[0] - 0x30;
                    // Longer reports carry a two digit zone
                    if( report.getData().length > 3) {
                        zone = S600Codec.parseNumber(report.getData(), 2,2);
                    }

                    broadcast.setRate(zone);
                }
                break;
        }

        // Send local broadcast
        broadcastFor( report.getType() );
    }

}
