/*
 * SignInCallbacksStub calls onResult with the value decoded from transaction code 8.
 */
package signin.callbacks;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    public void onResult(zak value);
}
