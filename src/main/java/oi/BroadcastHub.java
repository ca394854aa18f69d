package oi;

import ti.TaxiboxSession;

/**
 * Listener types through which the taxibox service tells its clients about session changes.
 */
public final class BroadcastHub {

    public interface StatusListener {
        void onStatusChanged(TaxiboxSession.SessionState state);
    }

    private BroadcastHub() {
    }
}
