/*
 * Service-side base Binder: it attaches itself under the interface descriptor and routes incoming
 * transactions, enforcing the interface token on call codes and sending them, plus any system
 * codes Binder leaves unhandled, to onCustomTransact.
 */
package maps.model.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String interfaceDescriptor) {
        // Attaching this object lets queryLocalInterface return it to same-process callers, which
        // the Stub asInterface methods check for.
        attachInterface(this, interfaceDescriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int method, Parcel request, Parcel reply, int flags) throws android.os.RemoteException {
        boolean handled;
        // Codes above LAST_CALL_TRANSACTION (0xFFFFFF) are system transactions handled by Binder itself
        if (method <= LAST_CALL_TRANSACTION) {
            // enforceInterface throws SecurityException when the request's token names another
            // descriptor.
            request.enforceInterface(getInterfaceDescriptor());
            handled = false;
        } else {
            handled = super.onTransact(method, request, reply, flags);
        }
        if (handled) {
            return true;
        }
        return onCustomTransact(method, request, reply, flags);
    }

    protected boolean onCustomTransact(int method, Parcel request, Parcel reply, int flags) {
        throw null;
    }
}
