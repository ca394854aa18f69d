/*
 * Runs AppAuthRequestManager.login end to end against a local SignInServer. AppAuth discovers the
 * endpoints from the issuer, starts an activity for result carrying the authorization request, the
 * test answers it as the browser would, and the manager exchanges the code at the token endpoint.
 * The repository and the manager share one logger, error helper and dispatcher provider, and any
 * name logged as an unexpected error must be absent at the end. installBrowser makes a browser
 * resolvable, and waitFor alternates main-looper idling with real sleeps.
 */
package com.fenvevo.identity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract;
import com.fenvevo.identity.auth.api.contracts.model.AuthEnvironment;
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig;
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState;
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError;
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper;
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider;
import com.fenvevo.identity.auth.implementation.helper.FreshAuthStateProvider;
import com.fenvevo.identity.auth.implementation.sso.data.AppAuthRepository;
import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi;
import com.fenvevo.identity.auth.implementation.sso.data.network.ConfigurationClient;
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthPreferencesManager;
import com.fenvevo.identity.auth.implementation.sso.manager.AppAuthRequestManager;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import retrofit2.Retrofit;

/**
 * SSO login through AppAuth against the sign-in stand-in: discovery, the browser round trip (the
 * browser's answer is handed back as the activity result), and the code-for-token exchange.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppAuthRequestManagerTest {

    @Test
    public void loginExchangesTheAuthorizationCodeForAnAccessToken() throws Exception {
        // try-with-resources closes the server when the test ends, including on failure.
        try (SignInServer signIn = SignInServer.start()) {
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            // The theme is set before setup runs onCreate, since AppCompatActivity checks its
            // theme while it is created.
            controller.get().setTheme(com.fenvevo.designlib.circuitui.R.style.CircuitUITheme);
            AppCompatActivity activity = controller.setup().get();
            // Without a resolvable browser AppAuth has nowhere to send the authorization request.
            installBrowser(activity);

            List<String> errors = new ArrayList<>();
            // Only logUnexpectedError records anything; token refresh results are ignored.
            AuthLoggingContract logger = new AuthLoggingContract() {
                @Override public void logTokenRefreshResult(boolean isForceRefresh, Throwable throwable) { }
                @Override public void logTokenRefreshResult(boolean isSuccess, TokenError tokenError) { }
                @Override public void logUnexpectedError(String name, Throwable throwable) { errors.add(name); }
            };
            AuthErrorHelper errorHelper = new AuthErrorHelper();
            CoroutinesDispatcherProvider dispatchers = new CoroutinesDispatcherProvider();
            AppAuthRepository repository = new AppAuthRepository(
                    new ConfigurationClient(errorHelper, logger),
                    new AuthPreferencesManager(activity, new FreshAuthStateProvider()),
                    dispatchers,
                    new Retrofit.Builder().baseUrl(signIn.issuer() + "/").build().create(LoginMigrationHintApi.class));
            AppAuthRequestManager manager = new AppAuthRequestManager(new AuthorizationService(activity), repository,
                    () -> new AuthEnvironment(signIn.issuer()), logger, errorHelper, dispatchers);
            // The state flow starts as InProgress; the wait below looks for Succeeded.
            manager.initAuthRequestResultStateFlow(AuthRequestState.InProgress.INSTANCE);

            AuthRequestConfig config = new AuthRequestConfig("driver-app",
                    Uri.parse("com.cyridor.dispatch:/oauth2redirect"), null, null, false);
            // login is a suspending call, so it is launched on MainScope and advances only as
            // waitFor idles the main looper.
            BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> manager.login(activity, config, continuation));

            ShadowActivity shadowActivity = shadowOf(activity);
            waitFor(() -> shadowActivity.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
            // The started intent carries the request as JSON in the "authRequest" extra;
            // deserializing it exposes the endpoint, prompt and state.
            AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(
                    new JSONObject(started.intent.getStringExtra("authRequest")));
            assertEquals(signIn.issuer() + "/oauth2/auth",
                    request.configuration.authorizationEndpoint.toString());
            assertEquals("login", request.prompt);

            // The answer reuses the request's state, since AppAuth rejects a response whose state
            // differs; the code code-42 is then looked for in the token request.
            Intent browserAnswer = new AuthorizationResponse.Builder(request)
                    .setAuthorizationCode("code-42")
                    .setState(request.getState())
                    .build()
                    .toIntent();
            // Delivering the answer as the activity result for the started intent is what resumes
            // the login.
            shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, browserAnswer);

            waitFor(() -> manager.getAuthRequestResultStateFlow().getValue() instanceof AuthRequestState.Succeeded);
            assertEquals(new AuthRequestState.Succeeded(SignInServer.ACCESS_TOKEN),
                    manager.getAuthRequestResultStateFlow().getValue());
            // The first token request the server recorded must carry the code from the answer.
            assertTrue(signIn.tokenRequests.get(0).contains("code=code-42"));
            // The repository's stored auth state must hold the token returned by the server.
            assertEquals(SignInServer.ACCESS_TOKEN, repository.getLatestAuthState().getAccessToken());
            assertTrue(errors.toString(), errors.isEmpty());
        }
    }

    /** AppAuth opens the sign-in page in a browser: the device needs one. */
    private static void installBrowser(Activity activity) {
        // AppAuth's browser selection reads the package's signatures and version, so both are
        // filled in.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.versionName = "1.0";
        browser.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        browser.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(activity.getPackageManager()).installPackage(browser);

        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = browser.packageName;
        resolveInfo.activityInfo.name = "org.example.browser.Browser";
        // The filter accepts BROWSABLE VIEW intents for http and https, matching what a browser
        // candidate must handle.
        resolveInfo.filter = new IntentFilter(Intent.ACTION_VIEW);
        resolveInfo.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        resolveInfo.filter.addDataScheme("http");
        resolveInfo.filter.addDataScheme("https");
        // The resolve info is registered for a BROWSABLE VIEW of an http URI, the kind of intent
        // used to find browsers.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browserIntent, resolveInfo);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds of a looper idle and a 20 ms sleep, about 6 s, so results posted by
        // background network work reach the main looper.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown as AssertionError because a BooleanSupplier-driven
                // helper cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted during the final sleep before the condition is
        // judged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
