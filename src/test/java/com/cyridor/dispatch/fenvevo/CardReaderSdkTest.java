package com.cyridor.dispatch.fenvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.pay.PayHost;
import com.cyridor.dispatch.standin.FenvevoStandIn;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.card.CardInHandActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.identity.auth.SignInServer;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.BtTroubleshootingActivity;
import com.fenvevo.merchant.ui.Activities.DashboardActivity;
import java.lang.reflect.Method;
import com.fenvevo.readerlib.model.ReaderType;
import net.openid.appauth.AuthorizationManagementActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A finished job paid by card in hand through the card-reader SDK, on a device that, as a phone,
 * starts only the activities its apps declare: the cashier's SUMUP provider opens the SDK's login
 * screen, where the merchant signs in on the sign-in page (a wrong password is refused), then the
 * SDK's own checkout takes the payment through its transaction gateway's screens and answers the
 * cashier, which settles the job, or leaves the fare due with the SDK's message when the card is
 * declined or the payment cancelled. The SDK's reader troubleshooting, when the paired reader is
 * not found, offers to set up a new one. The SDK's web dashboard opens with a one-time token from the merchant
 * API and keeps the sign-in its page hands over through the script bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CardReaderSdkTest extends PayHost {
    private static final String MERCHANT = "cab@example.com";
    private static final String PASSWORD = "pin-4711";

    private FenvevoStandIn gateway;
    private SignInServer signIn;
    private CashierPaymentActivity cashier;
    private ActivityController<CardInHandActivity> card;

    @Before
    public void gateway() throws Exception {
        gateway = new FenvevoStandIn(server);
    }

    @After
    public void stopSignIn() {
        if (signIn != null) {
            signIn.close();
        }
    }

    @Test
    public void sdkSignsTheMerchantInThenChargesTheCardAndAnswersTheCashier() throws Exception {
        ActivityController<LoginActivity> login = loginScreen();
        logIn(login, "wrong");
        waitFor(() -> !text(login.get(), R.id.sumup_login_message).isEmpty());
        assertEquals(login.get().getString(R.string.sumup_login_refused), text(login.get(), R.id.sumup_login_message));
        assertFalse(login.get().isFinishing());
        assertTrue(signIn.tokenRequests.isEmpty());

        ActivityController<LoadSumUpPaymentsActivity> checkout = loggedIn(login);
        waitFor(() -> checkout.get().findViewById(R.id.continue_btn) != null);
        assertEquals("41.6", gateway.requests().get(0).path("params").path("total").asText());
        assertEquals("Charge 41.6 SEK", text(checkout.get(), R.id.continue_btn));
        click(checkout.get(), R.id.continue_btn);
        waitFor(() -> checkout.get().isFinishing());
        assertEquals("charge", gateway.requests().get(1).path("method").asText());
        settled(checkout.get());
    }

    @Test
    public void cardTypedInGoesEncryptedToTheGatewayUnlessExpired() throws Exception {
        gateway.manualEntry();
        ActivityController<LoadSumUpPaymentsActivity> checkout = checkout();
        waitFor(() -> checkout.get().findViewById(R.id.card_number_field) != null);
        type(checkout.get(), R.id.card_number_field, "4111 1111 1111 1111");
        type(checkout.get(), R.id.expire_month_field, "12");
        type(checkout.get(), R.id.expire_year_field, "20");
        type(checkout.get(), R.id.card_cvv_field, "123");
        click(checkout.get(), R.id.pay_button);
        assertNotNull(((EditText) checkout.get().findViewById(R.id.expire_year_field)).getError());
        assertEquals(1, gateway.requests().size()); // an expired card is not sent

        type(checkout.get(), R.id.expire_year_field, "39");
        click(checkout.get(), R.id.pay_button);
        waitFor(() -> checkout.get().isFinishing());
        assertEquals("txgw_manual_entry", gateway.requests().get(1).path("params").path("api").asText());
        JsonNode sent = gateway.cards().get(0);
        assertEquals("4111111111111111", sent.path("pan").asText());
        assertEquals("12/39", sent.path("expiry_date").asText());
        assertEquals("123", sent.path("csc").asText());
        settled(checkout.get());
    }

    @Test
    public void cardFormWithoutAPayButtonOpensWithTheButtonHidden() throws Exception {
        gateway.manualEntry().withoutPayButton();
        ActivityController<LoadSumUpPaymentsActivity> checkout = checkout();
        waitFor(() -> checkout.get().findViewById(R.id.card_number_field) != null);
        assertEquals(View.GONE, checkout.get().findViewById(R.id.pay_button).getVisibility());
    }

    @Test
    public void applicationChosenGoesToTheGateway() throws Exception {
        gateway.applicationSelection();
        ActivityController<LoadSumUpPaymentsActivity> checkout = checkout();
        waitFor(() -> checkout.get().findViewById(R.id.applications_list) != null);
        ListView applications = checkout.get().findViewById(R.id.applications_list);
        applications.performItemClick(null, 1, 1);
        waitFor(() -> checkout.get().isFinishing());
        assertEquals("A0000000032010", gateway.requests().get(1).path("params").path("aid").asText());
        settled(checkout.get());
    }

    @Test
    public void checkoutTurnedBeforeTheGatewayAnswersShowsItsScreen() throws Exception {
        ActivityController<LoadSumUpPaymentsActivity> checkout;
        synchronized (gateway) { // the gateway answers once the screen has turned
            checkout = checkout();
            checkout.recreate();
        }
        waitFor(() -> checkout.get().findViewById(R.id.continue_btn) != null);
    }

    @Test
    public void declinedCardLeavesTheFareDue() throws Exception {
        gateway.decline();
        ActivityController<LoadSumUpPaymentsActivity> checkout = checkout();
        waitFor(() -> checkout.get().findViewById(R.id.continue_btn) != null);
        click(checkout.get(), R.id.continue_btn);
        waitFor(() -> checkout.get().isFinishing());
        unpaid(checkout.get(), "Card declined");
    }

    @Test
    public void cancelledCheckoutLeavesTheFareDue() throws Exception {
        ActivityController<LoadSumUpPaymentsActivity> checkout = checkout();
        waitFor(() -> checkout.get().findViewById(R.id.continue_btn) != null);
        checkout.get().onBackPressed();
        unpaid(checkout.get(), "Transaction cancelled");
    }

    @Test
    public void readerNotFoundOffersANewReaderSetup() throws Exception {
        CoreState.Instance().getUserPreferences().setPinPlusBluetoothDeviceName(ReaderType.PINPLUS_AIR, "PIN+ Air 7C41");
        BtTroubleshootingActivity screen = Robolectric.buildActivity(BtTroubleshootingActivity.class,
                BtTroubleshootingActivity.getIntent(app, BtTroubleshootingActivity.Mode.SHORT)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(text(screen, R.id.tv_status).contains("ending in 7C41"));
        click(screen, R.id.setup_button_left);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(Shadows.shadowOf(screen).getResultIntent().getBooleanExtra(BtTroubleshootingActivity.EXTRA_NEW_AIR_SETUP, false));
    }

    @Test
    public void dashboardOpensWithItsTokenAndKeepsTheSignInItHandsOver() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app, DashboardActivity.class).putExtra(DashboardActivity.EXTRA_ROUTE, "signup")).setup().get();
        ShadowWebView web = Shadows.shadowOf((WebView) dashboard.findViewById(R.id.webview));
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(FenvevoStandIn.dashboardUrl(server) + "signup?c=OTP1&in_app", web.getLastLoadedUrl());

        Object bridge = web.getJavascriptInterface("Android");
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        String credentials = "\"directive\":{\"action\":\"store_credentials\",\"params\":{\"credentials\":{\"user\":\"anna@example.com\",\"pwd\":\"pw\"}}}";
        send.invoke(bridge, "{\"token\":\"OTP0\"," + credentials + "}");
        ShadowLooper.idleMainLooper();
        assertNull(CoreState.Instance().getUserPreferences().getUserName()); // another token: ignored
        send.invoke(bridge, "{\"token\":\"OTP1\"," + credentials + "}");
        ShadowLooper.idleMainLooper();
        assertEquals("anna@example.com", CoreState.Instance().getUserPreferences().getUserName());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dashboard).getResultCode());
    }

    /** A card payment of a finished job through the SUMUP provider, signed in: the SDK's checkout started. */
    private ActivityController<LoadSumUpPaymentsActivity> checkout() throws Exception {
        return loggedIn(loginScreen());
    }

    /**
     * A card payment of a finished job through the SUMUP provider on a phone with a browser, the
     * SDK pointed at the sign-in server stand-in: the login screen its intent resolves to, running.
     */
    private ActivityController<LoginActivity> loginScreen() throws Exception {
        Shadows.shadowOf(app).checkActivities(true);
        installBrowser();
        signIn = SignInServer.start().merchant(MERCHANT, PASSWORD);
        app.getSharedPreferences("fenvevo_sdk", Context.MODE_PRIVATE).edit().putString("auth_url", signIn.issuer()).commit();
        pay.cardProcessor("SUMUP").currency("SEK");
        cashier = finishJob(onBoardJob(41.6, 5));
        click(cashier, R.id.act_payment_cashier_button_commence);
        addPayment(cashier, "Card");
        card = startedBy(cashier, CardInHandActivity.class);
        Intent login = Shadows.shadowOf(card.get()).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(login, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, new Intent(login)).setup();
    }

    /**
     * Log in: AppAuth's screen opens the sign-in page in the browser, where the test types the
     * merchant's e-mail and the password; the page's redirect comes back through AppAuth's screen,
     * which answers the login screen.
     */
    private void logIn(ActivityController<LoginActivity> login, String password) throws Exception {
        click(login.get(), R.id.sumup_login_button);
        waitFor(() -> new ComponentName(app, AuthorizationManagementActivity.class).equals(
                Shadows.shadowOf(login.get()).peekNextStartedActivityForResult().intent.getComponent()));
        ActivityController<AuthorizationManagementActivity> appAuth = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, Shadows.shadowOf(login.get()).peekNextStartedActivityForResult().intent).setup();
        Intent browser = Shadows.shadowOf(appAuth.get()).getNextStartedActivityForResult().intent;
        String redirect = signIn.submitSignIn(browser.getData().toString(), MERCHANT, password);
        appAuth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, Uri.parse(redirect))).resume();
        deliver(login, Shadows.shadowOf(appAuth.get()).getResultCode(), Shadows.shadowOf(appAuth.get()).getResultIntent());
    }

    /** Logged in with the merchant's password, the login screen answers the card payment, which starts the SDK's checkout. */
    private ActivityController<LoadSumUpPaymentsActivity> loggedIn(ActivityController<LoginActivity> login) throws Exception {
        logIn(login, PASSWORD);
        waitFor(() -> login.get().isFinishing());
        assertEquals(1, signIn.tokenRequests.size());
        deliver(card, Shadows.shadowOf(login.get()).getResultCode(), Shadows.shadowOf(login.get()).getResultIntent());
        return startedBy(card.get(), LoadSumUpPaymentsActivity.class);
    }

    /** A browser, as a phone has: it takes web pages. */
    private void installBrowser() {
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        browser.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        packages.installPackage(browser);
        ComponentName page = new ComponentName(browser.packageName, "org.example.browser.Browser");
        packages.addActivityIfNotPresent(page);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(page, web);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The checkout's answer reaches the cashier, which settles the job with the card amount. */
    private void settled(LoadSumUpPaymentsActivity checkout) throws Exception {
        deliver(card, Shadows.shadowOf(checkout).getResultCode(), Shadows.shadowOf(checkout).getResultIntent());
        assertTrue(card.get().isFinishing());
        returnResult(cashier, card.get());
        cashier.findViewById(R.id.act_payment_cashier_button_confirm).performClick();
        waitFor(() -> pay.receipts().size() == 1);
        assertEquals(41600, pay.receipts().get(0).path("payment").path("comps").path(0).path("amount").asLong());
    }

    /** The checkout's failure reaches the cashier, which shows the SDK's message and leaves the fare due. */
    private void unpaid(LoadSumUpPaymentsActivity checkout, String message) {
        deliver(card, Shadows.shadowOf(checkout).getResultCode(), Shadows.shadowOf(checkout).getResultIntent());
        assertTrue(card.get().isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        returnResult(cashier, card.get());
        assertEquals("41.60 kr", text(cashier, R.id.act_payment_cashier_text_view_price));
    }
}
