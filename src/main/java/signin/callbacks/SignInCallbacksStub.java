package signin.callbacks;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import ipc.ParcelCodec;
import ipc.StubBase;

/**
 * Binder stub for ISignInCallbacks. Only transaction 8 reaches onResult; the other known codes are
 * read and dropped.
 */
public abstract class SignInCallbacksStub extends StubBase implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int what, Parcel in, Parcel out, int flags) {
        switch (what) {
            // Each case reads its arguments in the writer's order, then requires the parcel to be
            // fully consumed.
            case 3: {
                ParcelCodec.readTypedObject(in,ConnectionResult.CREATOR);
                ParcelCodec.readTypedObject(in,com.google.android.gms.signin.internal.zaa.CREATOR);
                ParcelCodec.enforceNoDataAvail(in);
                break;
            }

            case 6: {
                ParcelCodec.readTypedObject(in,Status.CREATOR);
                ParcelCodec.enforceNoDataAvail(in);
                break;
            }
            case 7: {
                ParcelCodec.readTypedObject(in,Status.CREATOR);
                ParcelCodec.readTypedObject(in,GoogleSignInAccount.CREATOR);
                ParcelCodec.enforceNoDataAvail(in);
                break;
            }
            case 4: {
                ParcelCodec.readTypedObject(in,Status.CREATOR);
                ParcelCodec.enforceNoDataAvail(in);
                break;
            }
            case 8: {
                zak result = (zak) ParcelCodec.readTypedObject(in,com.google.android.gms.signin.internal.zak.CREATOR);
                ParcelCodec.enforceNoDataAvail(in);
                onResult(result);
                break;
            }
            case 9: {
                ParcelCodec.readTypedObject(in,zag.CREATOR);
                ParcelCodec.enforceNoDataAvail(in);
                break;
            }
            // Unknown codes return false and write no reply.
            default:
                return false;
        }

        // Every handled code writes an empty no-exception reply.
        out.writeNoException();
        return true;
    }



}
