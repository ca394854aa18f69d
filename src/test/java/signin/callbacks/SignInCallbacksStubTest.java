/*
 * Drives a DefaultSignInCallbacks subclass through Binder.transact with hand-written Parcels, the
 * way a remote caller would. resultCall writes the interface token and a SafeParcel-encoded object
 * holding a ConnectionResult. Recorder keeps whatever onResult receives, so each test can tell
 * whether the transaction reached the callback.
 */
package signin.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.signin.internal.zak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign-in results reach onResult through the binder; other calls are read and dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInCallbacksStubTest {
    private static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInCallbacks";

    /**
     * Holds the last value passed to onResult, and stays null while no result has arrived.
     */
    static class Recorder extends DefaultSignInCallbacks {
        zak result;

        @Override
        public void onResult(zak value) {
            result = value;
        }
    }

    private static Parcel resultCall(int errorCode) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(1); // a typed object follows
        // beginObjectHeader returns the position that finishObjectHeader later fills with the
        // length, so everything written between the two calls counts as the object's body.
        int start = SafeParcelWriter.beginObjectHeader(data);
        // Field 1 holds the int 1, and field 2 holds the ConnectionResult carrying the error code
        // to check.
        SafeParcelWriter.writeInt(data, 1, 1);
        SafeParcelWriter.writeParcelable(data, 2, new ConnectionResult(errorCode), 0, false);
        SafeParcelWriter.finishObjectHeader(data, start);
        // Rewinds so the stub reads from the interface token onward instead of from past the
        // written data.
        data.setDataPosition(0);
        return data;
    }

    @Test
    public void resultTransactionDeliversTheResult() throws Exception {
        Recorder callbacks = new Recorder();
        Parcel reply = Parcel.obtain();

        // Code 8 is the transaction this stub maps to onResult, and transact returns true once it
        // is handled.
        assertTrue(callbacks.transact(8, resultCall(ConnectionResult.SIGN_IN_REQUIRED), reply, 0));

        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, callbacks.result.zaa().getErrorCode());
        // readException throws if the stub wrote an exception into the reply, so getting past it
        // shows the call finished without one.
        reply.setDataPosition(0);
        reply.readException();
    }

    @Test
    public void unknownTransactionIsRefused() throws Exception {
        Recorder callbacks = new Recorder();
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.setDataPosition(0);

        // Code 5 is refused: transact returns false and onResult is not called.
        assertFalse(callbacks.transact(5, data, Parcel.obtain(), 0));
        assertEquals(null, callbacks.result);
    }
}
