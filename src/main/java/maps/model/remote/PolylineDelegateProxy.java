/*
 * Client-side polyline proxy using call codes 15, 16 and 1; results are read from the reply before
 * it is recycled, and remove reads no reply data.
 */
package maps.model.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PolylineDelegateProxy extends RemoteProxy implements PolylineDelegate {

    PolylineDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final boolean equalsPolyline(PolylineDelegate other) throws RemoteException {
        Parcel request = obtainRequest();
        // The other polyline goes into the request through ParcelHelper.writeInterface before the
        // call is sent.
        ParcelHelper.writeInterface(request, other);
        Parcel reply = transactAndRead(15, request);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int getZIndex() throws RemoteException {
        Parcel reply = transactAndRead(16, obtainRequest());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final void remove() throws RemoteException {
        transactVoid(1, obtainRequest());
    }
}
