/*
 * Periodically sends the device's location, and at times its current zone id, as packed records
 * over a PacketSender. schedule starts a Timer task for a user identity that ticks every 333 ms.
 * Each tick decides from movement, elapsed time and a zone-refresh deadline whether to build and
 * send a record. A zone refresh event from ZoneTracker resets that deadline, so the next send
 * carries the zone id. This object's lock guards the task reference, which both schedule and the
 * listener use.
 */
package device.state;

import app.binary.io.BinaryWriter;
import app.binary.io.ShortElement;
import app.datagram.PacketSender;
import app.dispatch3.GeoPoint;
import app.dispatch3.MicroPoint;
import app.dispatch3.PackedRecord;
import app.dispatch3.UserIdentity;
import app.geo.TripMath;
import app.jobs.ZoneTracker;
import accuracy.LocationFix;
import accuracy.LocationProvider;
import messages.NestedMessage;
import net.melvilin.Envelope;
import net.melvilin.Packet;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceStateUpdater {
    private final ZoneTracker device;
    final Timer timer = new Timer("DeviceStateUpdate-Timer");
    ZoneTracker.ZoneRefreshListener listener;
    LocationProvider gpsSource;
    UpdateTask task = null;
    private PacketSender sink;

    public DeviceStateUpdater(final LocationProvider gpsSource, final PacketSender sender, ZoneTracker videoDriverDevice) {
        listener = new ZoneTracker.ZoneRefreshListener() {
            @Override
            public void onZoneRefresh() {
                synchronized (DeviceStateUpdater.this) {
                    if (task != null) {
                        // Setting forceUntil to 0 makes the next tick's send a full one that
                        // carries the zone id.
                        task.forceUntil = 0;
                    }
                }
            }
        };
        this.gpsSource = gpsSource;
        this.device = videoDriverDevice;
        videoDriverDevice.addEventListener(listener);
        this.sink = sender;
    }

    /**
     * Replaces any running task, and passing null only stops updates. The first tick runs at once,
     * then every 333 ms on the single timer thread.
     */
    public synchronized void schedule(UserIdentity ident) {
        if (this.task != null) {
            task.cancel();
            task = null;
        }
        if (ident != null) {
            task = new UpdateTask(ident);
            timer.schedule(task, 0, 333);
        }
    }

    /**
     * One task per identity. Its throttle state starts fresh whenever schedule creates a new one.
     */
    class UpdateTask extends TimerTask {

        long nextSendAllowed = 0; /* In ms, don't send updates before this time. */
        long nextForcedTime = 0; /* In ms, send an update after this time even without movement. */
        volatile long forceUntil = 0; /* In ms, after this time the next update also carries the zone id. */
        GeoPoint lastPosition = null;
        private final BinaryWriter throttle = new BinaryWriter();
        private UserIdentity request;
        private Envelope builder;

        UpdateTask(UserIdentity ident) {
            this.request = new UserIdentity(ident);
            this.builder = new Envelope(ident.recordId, ident.salt);
        }

        private void send(PackedRecord rec) {
            try {
                NestedMessage msg = new NestedMessage(rec);
                builder.seal(msg);
                Packet p = builder.toPacket();
                sink.send(p);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void tick() {
            if (request != null && builder != null) {
                long now = System.currentTimeMillis();
                // True on the first tick, since forceUntil starts at 0, and again once the 120 s
                // window set below has passed.
                boolean forceFull = now > forceUntil;
                LocationFix gg = gpsSource.getFix();
                GeoPoint pos = null;
                if (gg != null) {
                    pos = new GeoPoint(gg.getLongitude(), gg.getLatitude());
                }
                // Movement trigger: it needs a current fix and a previously sent position, and the
                // two must be more than 25.0 apart by greatCircleDistance.
                boolean _doSnapshot = now > nextSendAllowed
                        && (pos != null)
                        && lastPosition != null
                        && (TripMath.greatCircleDistance(pos, lastPosition) > 25.0);


                // Sends at most once per second. After that, movement, a full update or 15 s
                // without a send triggers it, e.g. with nextSendAllowed 9500, nextForcedTime 20000
                // and a move at now 10000, it sends and sets them to 11000 and 25000.
                if (now > nextSendAllowed && (_doSnapshot || forceFull || now > nextForcedTime)) {
                    // Cleared each time, so the payload is empty unless this send adds the zone
                    // id.
                    throttle.clear();
                    PackedRecord rec = new PackedRecord();
                    rec.recordId = request.recordId;
                    // Without a fix the record still goes out, carrying only recordId and the
                    // payload.
                    if (gg != null) {
                        rec.position.setDegrees(pos.lon, pos.lat);
                        rec.timestamp = gg.getTime();
                        rec.flags = 0;
                        MicroPoint ll = rec.position;
                        // 0x10 marks a fix that should not be trusted
                        if (((now - gg.getTime()) / 1000L) > 60L
                                || (gg.getAccuracy() > 125.)) {
                            // Age is counted in whole seconds, so a fix 60.9 s old passes.
                            // Accuracy above 125 also sets the flag.
                            rec.flags |= 0x10;
                        } else if (ll.lon == 0 && ll.lat == 0) {
                            rec.flags |= 0x10; // 0,0 invalid, broken, don't trust.
                        }
                        rec.setSpeed(gg.getSpeed() * 3.6f); // m/s to kph
                        rec.setHeading(gg.getBearing());
                        // Bit 1 marks GPS and bit 2 network, and an unknown source gets both 1 and
                        // 0x10. Bit 4 adds bearing and bit 8 mock, e.g. a fresh, accurate GPS fix
                        // with a bearing gives 5.
                        switch (gg.getSource()) {
                            case GPS:
                                rec.flags |= 1;
                                break;
                            case NET:
                                rec.flags |= 2;
                                break;
                            default:
                                rec.flags |= (0x10 | 1);
                                break;
                        }
                        rec.flags |= (gg.hasBearing() ? 4 : 0);
                        rec.flags |= (gg.isMock() ? 8 : 0);
                    }
                    if (forceFull) {
                        // Measured from a fresh clock read. The zone id goes out again 120 s
                        // later, or sooner after a zone refresh.
                        forceUntil = System.currentTimeMillis() + 120000L;
                        throttle.add(new ShortElement(device.getCurrentZoneId()));
                    }
                    rec.setPayload(throttle.toByteArray());
                    send(rec);
                    // A send without a fix stores null, which disables the movement trigger until
                    // a send with a fix.
                    lastPosition = pos;
                    // The timers advance even when sending failed, because send prints and drops
                    // an IOException.
                    nextSendAllowed = now + 1000L;
                    nextForcedTime = now + 15000L;
                }
            }
        }

        @Override
        public void run() {
            try {
                // Catching Throwable keeps an exception from ending the shared Timer thread, which
                // would stop every later tick.
                tick();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
