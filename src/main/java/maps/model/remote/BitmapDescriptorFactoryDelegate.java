package maps.model.remote;

import android.os.IInterface;
import android.os.RemoteException;

public interface BitmapDescriptorFactoryDelegate extends IInterface {

    /**
     * Remote call; throws RemoteException if the binder transaction fails.
     */
    a5.b_2 fromResource(int resourceId) throws RemoteException;
}
