/*
 * Binder interface for a map marker: read its position and z-index, compare it with another
 * marker, move it or remove it.
 */
package maps.model.remote;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerDelegate extends IInterface {

    LatLng getPosition() throws RemoteException;

    int getZIndex() throws RemoteException;

    boolean equalsMarker(MarkerDelegate other) throws RemoteException;

    void remove() throws RemoteException;

    void setPosition(LatLng latLng) throws RemoteException;
}
