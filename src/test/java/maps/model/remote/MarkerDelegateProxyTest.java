/*
 * Wraps an in-process Binder with MarkerDelegateStub.asInterface and calls the resulting
 * MarkerDelegate. Each call is written into a Parcel, passed to RemoteMarker.onTransact, and
 * rebuilt from the reply, so the test exercises the marshalling on both sides.
 */
package maps.model.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A marker held by another process, reached through the proxy that asInterface hands out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkerDelegateProxyTest {

    /** The remote marker: answers getPosition (code 4) and equalsMarker (code 16). */
    static class RemoteMarker extends Binder {
        /**
         * position is set by each test, and lastCode holds the code of the most recent transaction
         * for later checks.
         */
        LatLng position;
        int lastCode;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            lastCode = code;
            // Fails the call unless the proxy wrote this exact interface token first.
            data.enforceInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            // The reply has to start with the no-exception header, because the proxy reads that
            // header before any result.
            reply.writeNoException();
            if (code == 4) {
                if (position == null) {
                    // A 0 or 1 presence flag comes before the LatLng, and the proxy turns a 0 into
                    // a null position.
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    position.writeToParcel(reply, 0);
                }
            } else if (code == 16) {
                // Answers 1 only when the binder sent back is this Binder, and comparing the
                // marker with itself sends the same binder.
                reply.writeInt(data.readStrongBinder() == this ? 1 : 0);
            }
            // Returning true tells the caller the code was handled and the reply holds the answer.
            return true;
        }
    }

    @Test
    public void positionAndEqualityComeFromTheRemoteMarker() throws Exception {
        RemoteMarker remote = new RemoteMarker();
        remote.position = new LatLng(60.17, 24.94);
        MarkerDelegate marker = MarkerDelegateStub.asInterface(remote);

        LatLng position = marker.getPosition();
        assertEquals(60.17, position.latitude, 1e-9);
        assertEquals(24.94, position.longitude, 1e-9);
        assertTrue(marker.equalsMarker(marker));
        // The last transaction carried code 16, so equality was settled by the remote side, not
        // locally.
        assertEquals(16, remote.lastCode);
    }

    @Test
    public void aMarkerWithoutPositionGivesNull() throws Exception {
        MarkerDelegate marker = MarkerDelegateStub.asInterface(new RemoteMarker());
        // The new RemoteMarker has no position, so the reply carries flag 0.
        assertNull(marker.getPosition());
    }
}
