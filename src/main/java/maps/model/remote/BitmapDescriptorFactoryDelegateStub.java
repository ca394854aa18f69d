/*
 * Service-side base for the bitmap-descriptor interface, plus asInterface, which gives callers
 * either the local object or a proxy over the binder.
 */
package maps.model.remote;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BitmapDescriptorFactoryDelegateStub extends RemoteStub implements BitmapDescriptorFactoryDelegate {

    public static BitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Yields the object attached under this descriptor when the binder lives in the same
        // process, so calls skip parceling; the string must match the constructor's.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        if (iface instanceof BitmapDescriptorFactoryDelegate) {
            return (BitmapDescriptorFactoryDelegate) iface;
        }
        return new BitmapDescriptorFactoryDelegateProxy(binder);
    }

    /**
     * Passes the interface descriptor up to RemoteStub.
     */
    protected BitmapDescriptorFactoryDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }
}
