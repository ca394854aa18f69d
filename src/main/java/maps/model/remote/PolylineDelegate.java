/*
 * Binder interface for a polyline: compare it with another, read its z-index, or remove it.
 */
package maps.model.remote;

import android.os.IInterface;
import android.os.RemoteException;

public interface PolylineDelegate extends IInterface {

    boolean equalsPolyline(PolylineDelegate other) throws RemoteException;

    int getZIndex() throws RemoteException;

    void remove() throws RemoteException;
}
