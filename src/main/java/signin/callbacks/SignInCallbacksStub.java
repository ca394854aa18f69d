/*
 * Dispatches incoming transactions for the descriptor given to the superclass. For codes 3, 4, 6,
 * 7, 8 and 9, zaa passes the data parcel to zac with the CREATOR of each expected type, then
 * writes a no-exception reply and returns true. Only code 8 hands its value on, to onResult; the
 * values of the other codes are discarded.
 */
package signin.callbacks;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean zaa(int what, Parcel in, Parcel out, int flags) {
        switch (what) {
            case 3: {
                zac.zaa(in,ConnectionResult.CREATOR);
                zac.zaa(in,com.google.android.gms.signin.internal.zaa.CREATOR);
                zac.zab(in);
                break;
            }

            case 6: {
                zac.zaa(in,Status.CREATOR);
                zac.zab(in);
                break;
            }
            case 7: {
                zac.zaa(in,Status.CREATOR);
                zac.zaa(in,GoogleSignInAccount.CREATOR);
                zac.zab(in);
                break;
            }
            case 4: {
                zac.zaa(in,Status.CREATOR);
                zac.zab(in);
                break;
            }
            case 8: {
                zak result = (zak) zac.zaa(in,com.google.android.gms.signin.internal.zak.CREATOR);
                zac.zab(in);
                // onResult runs only after the whole parcel for code 8 has been read.
                onResult(result);
                break;
            }
            case 9: {
                zac.zaa(in,zag.CREATOR);
                zac.zab(in);
                break;
            }
            // Unknown codes return false and write nothing to out.
            default:
                return false;
        }

        // Every handled code writes the same empty success reply, even when its values were
        // dropped.
        out.writeNoException();
        return true;
    }



}
