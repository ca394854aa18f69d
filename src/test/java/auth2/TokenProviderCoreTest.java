/*
 * Drives TokenProviderCore with callback token providers that answer immediately and records every
 * scope request. requestToken is a suspend function returning Result, so it is found by
 * reflection, run with runBlocking, and its answer unboxed to a Boolean or a Result.Failure. The
 * tests show that fitting tokens are reused until a forced request or a logout. Tokens missing the
 * scope or close to expiry give false, and an unknown provider kind fails.
 */
package auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.remote.TransactionType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Result;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's sign-in with the app's own token provider: tokens are kept until they no longer fit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenProviderCoreTest {

    private static final String SCOPE = "payments";

    /**
     * Records the scope array of each provider call; the tests count its entries to see when kept
     * tokens answer instead.
     */
    private final List<String[]> asked = new ArrayList<>();

    private static OAuthTokens2 tokens(long lifeMillis, String... scopes) {
        // The lifetime is given both as whole seconds and as an absolute expiry; for example
        // 3_600_000 gives 3600 s and an expiry one hour from now.
        long seconds = lifeMillis / 1000;
        return new OAuthTokens2("access", "refresh", seconds, System.currentTimeMillis() + lifeMillis, Arrays.asList(scopes));
    }

    private CallbackTokenProvider answering(OAuthTokens2 answer) {
        return (scopes, onResult) -> {
            asked.add(scopes);
            // Answers synchronously, so requestToken never has to suspend on this provider.
            onResult.invoke(answer);
        };
    }

    /** requestToken is a suspend function with a Result return (a mangled name): run it to its end. */
    private static Object request(TokenProviderCore core, boolean force) throws Exception {
        Method m = null;
        for (Method each : TokenProviderCore.class.getMethods()) {
            // The three parameters are the transaction type, the force flag and the continuation.
            if (each.getName().startsWith("requestToken-") && each.getParameterCount() == 3) m = each;
        }
        Method method = m;
        // A failed Result comes back unboxed, and a coroutine would read it as its own failure:
        // the answer is carried out in an array (the providers here answer without suspending).
        Object[] out = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> {
            try {
                return new Object[]{method.invoke(core, TransactionType.Payment, force, cont)};
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Object value = out[0];
        // A suspended marker would mean the provider did not answer at once, and the unboxing
        // below could not handle it.
        assertFalse(value == IntrinsicsKt.getCOROUTINE_SUSPENDED());
        if (value instanceof Result) {
            // unbox-impl yields the inner value: a Boolean on success or a Result.Failure holding
            // the exception.
            value = Result.class.getMethod("unbox-impl").invoke(value);
        }
        return value;
    }

    private TokenProviderCore core(CallbackTokenProvider provider) {
        // Every transaction type asks for the single payments scope.
        return new TokenProviderCore(provider, type -> new String[]{SCOPE});
    }

    @Test
    public void grantedTokensAreKeptUntilAForcedRequest() throws Exception {
        TokenProviderCore core = core(answering(tokens(3_600_000, SCOPE, "refunds")));

        assertEquals(Boolean.TRUE, request(core, false));
        assertEquals(1, asked.size());
        assertEquals(SCOPE, asked.get(0)[0]);

        assertEquals(Boolean.TRUE, request(core, false));
        assertEquals("kept tokens answer without the provider", 1, asked.size());

        assertEquals(Boolean.TRUE, request(core, true));
        assertEquals(2, asked.size());

        // Logout drops the kept tokens, so the next request goes to the provider again.
        core.logout(false);
        assertEquals(Boolean.TRUE, request(core, false));
        assertEquals("after logout the provider is asked again", 3, asked.size());
    }

    @Test
    public void tokensWithoutTheScopeOrNearExpiryDoNotSignIn() throws Exception {
        TokenProviderCore narrow = core(answering(tokens(3_600_000, "refunds")));
        // Tokens lacking the requested scope give false and are not kept, so the second request
        // asks again.
        assertEquals(Boolean.FALSE, request(narrow, false));
        assertEquals(Boolean.FALSE, request(narrow, false));
        assertEquals("unfit tokens are not reused", 2, asked.size());

        asked.clear();
        TokenProviderCore expiring = core(answering(tokens(10_000, SCOPE)));
        // Ten seconds of remaining life is below the limit the message states.
        assertEquals("less than 30 s left", Boolean.FALSE, request(expiring, false));

        asked.clear();
        // A null answer from the provider means no sign-in, after exactly one call.
        TokenProviderCore none = core(answering(null));
        assertEquals(Boolean.FALSE, request(none, false));
        assertEquals(1, asked.size());
    }

    @Test
    public void anUnknownProviderKindFails() throws Exception {
        // An empty anonymous provider implements neither callback kind, so the request fails with
        // IllegalStateException inside the Result instead of returning false.
        TokenProviderCore core = new TokenProviderCore(new ActionRequestSignature() {}, type -> new String[]{SCOPE});
        Object out = request(core, false);
        assertTrue(out instanceof Result.Failure);
        assertTrue(((Result.Failure) out).exception instanceof IllegalStateException);
        assertFalse(out instanceof Boolean);
    }
}
