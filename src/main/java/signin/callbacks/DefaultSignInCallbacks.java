/*
 * A concrete SignInCallbacksStub that discards the value passed to onResult.
 */
package signin.callbacks;

import com.google.android.gms.signin.internal.zak;

public class DefaultSignInCallbacks extends SignInCallbacksStub {

    @Override
    public void onResult(zak value) {
    }

}
