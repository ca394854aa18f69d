/*
 * Service-side base for tile providers, with asInterface choosing between the locally attached
 * object and a new TileProviderDelegateProxy for a remote binder.
 */
package maps.model.remote;

import android.os.IBinder;
import android.os.IInterface;

public abstract class TileProviderDelegateStub extends RemoteStub implements TileProviderDelegate {

    public static TileProviderDelegate asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy, so callers must handle a missing service.
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
        if (iface instanceof TileProviderDelegate) {
            return (TileProviderDelegate) iface;
        }
        return new TileProviderDelegateProxy(binder);
    }

    /**
     * Passes the interface descriptor up to RemoteStub.
     */
    protected TileProviderDelegateStub() {
        super("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
    }
}
