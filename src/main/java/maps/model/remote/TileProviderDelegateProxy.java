/*
 * Proxy for the tile-provider descriptor that adds no calls beyond RemoteProxy's binder and
 * request helpers.
 */
package maps.model.remote;

import android.os.IBinder;

public final class TileProviderDelegateProxy extends RemoteProxy implements TileProviderDelegate {

    TileProviderDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
    }
}
