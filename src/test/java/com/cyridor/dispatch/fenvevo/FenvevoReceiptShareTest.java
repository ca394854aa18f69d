package com.cyridor.dispatch.fenvevo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.merchant.reader.receiver.ShareReceiptReceiver;
import com.fenvevo.merchant.reader.receiver.ShareReceiptReceiver_GeneratedInjector;
import com.fenvevo.merchant.reader.receiver.ShareReceiptReceiver_MembersInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Sharing a receipt: the share sheet tells the SDK's receiver which app the merchant chose, and the
 * receiver, injected by the app's Hilt component, tracks the share with the SDK's analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FenvevoReceiptShareTest.HiltApp.class)
public class FenvevoReceiptShareTest {

    @Test
    public void theAppChosenToShareTheReceiptIsTracked() throws Exception {
        HiltApp app = (HiltApp) RuntimeEnvironment.getApplication();
        PendingIntent chosen = PendingIntent.getBroadcast(app, 0, new Intent(app, ShareReceiptReceiver.class),
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // the share sheet's answer: the component of the app picked
        chosen.send(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.ComposeActivity")));
        // Robolectric keeps the broadcast (it registers no manifest receivers when run from the
        // built resources): it is handed to the receiver its component names, as the system would.
        Intent broadcast = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName())
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, broadcast);

        assertEquals(Collections.singletonList("receipt_screen: receipt_screen share_receipt success com.example.mail"), app.tracked);
    }

    /** An app whose Hilt singleton component injects the receiver with an analytics backend that keeps what it is sent. */
    public static class HiltApp extends Application implements GeneratedComponentManager<Object> {
        final List<String> tracked = new CopyOnWriteArrayList<>();
        private final Analytics analytics = (Analytics) Proxy.newProxyInstance(Analytics.class.getClassLoader(),
                new Class<?>[]{Analytics.class}, (proxy, method, args) -> {
                    if (method.getName().equals("trackEvent")) {
                        Bundle p = (Bundle) args[1];
                        tracked.add(args[0] + ": " + p.getString("screen") + " " + p.getString("action") + " "
                                + p.getString("share_result") + " " + p.getString("shared_app_name"));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        private final ShareReceiptReceiver_GeneratedInjector component =
                receiver -> ShareReceiptReceiver_MembersInjector.injectAnalytics(receiver, analytics);

        @Override
        public Object generatedComponent() {
            return component;
        }
    }
}
