package maps.model.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BitmapDescriptorFactoryDelegateProxy extends RemoteProxy implements BitmapDescriptorFactoryDelegate {

    BitmapDescriptorFactoryDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final a5.b_2 fromResource(int resourceId) throws RemoteException {
        Parcel request = obtainRequest();
        // Arguments follow the interface token in the order the remote side reads them.
        request.writeInt(resourceId);
        Parcel reply = transactAndRead(1, request);
        // The returned object wraps a binder taken from the reply, so it outlives the reply's
        // recycling.
        a5.b_2 result = a5.b_2.a_2.p(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
