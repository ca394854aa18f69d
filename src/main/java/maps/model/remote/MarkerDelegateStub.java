/*
 * Service-side base for markers, with asInterface turning a raw IBinder into a MarkerDelegate for
 * callers.
 */
package maps.model.remote;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MarkerDelegateStub extends RemoteStub implements MarkerDelegate {

    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        if (iface instanceof MarkerDelegate) {
            return (MarkerDelegate) iface;
        }
        // A binder from another process has no local interface attached, so it is wrapped in a
        // proxy that parcels each call.
        return new MarkerDelegateProxy(binder);
    }

    /**
     * Passes the interface descriptor up to RemoteStub.
     */
    protected MarkerDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }
}
