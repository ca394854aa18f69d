/*
 * Client-side marker proxy: each method builds a request headed by the interface token, sends it
 * under a fixed call code through RemoteProxy, and reads typed results from the reply before
 * recycling it. The codes 4, 17, 16, 1 and 3 must match the numbering the remote side dispatches
 * on.
 */
package maps.model.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerDelegateProxy extends RemoteProxy implements MarkerDelegate {

    MarkerDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final LatLng getPosition() throws RemoteException {
        // getPosition sends no arguments; the reply carries a LatLng read through its CREATOR.
        Parcel reply = transactAndRead(4, obtainRequest());
        LatLng result = ParcelHelper.readParcelable(reply, LatLng.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final int getZIndex() throws RemoteException {
        Parcel reply = transactAndRead(17, obtainRequest());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final boolean equalsMarker(MarkerDelegate other) throws RemoteException {
        Parcel request = obtainRequest();
        ParcelHelper.writeInterface(request, other);
        Parcel reply = transactAndRead(16, request);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void remove() throws RemoteException {
        // Void calls leave recycling of both parcels to transactVoid.
        transactVoid(1, obtainRequest());
    }

    @Override
    public final void setPosition(LatLng latLng) throws RemoteException {
        Parcel request = obtainRequest();
        ParcelHelper.writeParcelable(request, latLng);
        transactVoid(3, request);
    }
}
