/*
 * Binder interface with one remote call mapping an int resource id to an IObjectWrapper.
 */
package maps.model.remote;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface BitmapDescriptorFactoryDelegate extends IInterface {

    IObjectWrapper fromResource(int resourceId) throws RemoteException;
}
