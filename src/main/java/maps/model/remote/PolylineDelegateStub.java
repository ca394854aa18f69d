/*
 * Service-side base for polylines; asInterface returns null for a null binder, the local object
 * when one is attached under the descriptor, else a new proxy.
 */
package maps.model.remote;

import android.os.IBinder;
import android.os.IInterface;

public abstract class PolylineDelegateStub extends RemoteStub implements PolylineDelegate {

    public static PolylineDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // This descriptor must equal the one passed in the constructor and by the proxy, or the
        // local lookup misses.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
        if (iface instanceof PolylineDelegate) {
            return (PolylineDelegate) iface;
        }
        return new PolylineDelegateProxy(binder);
    }

    /**
     * Passes the interface descriptor up to RemoteStub.
     */
    protected PolylineDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }
}
