/*
 * Drives PjSipModule against PjSipService under Robolectric, with an in-process SIP server. setUp
 * resets the server and adds account 101 with password secret. Each test then calls the module and
 * runs pump to deliver the started-service intents to a single service instance. It finally reads
 * the reply callbacks or the broadcast events collected in events.
 */
package com.pellano.ReactNativePjSip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pellano.ReactNativePjSip.dto.AccountConfigurationDTO;
import com.pellano.ReactNativePjSip.dto.CallSettingsDTO;
import com.pellano.ReactNativePjSip.dto.SipMessageDTO;
import com.pellano.ReactNativePjSip.utils.MessageTypes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.sip.SipServer;

/**
 * PjSipModule's requests reach PjSipService, whose account registers with the SIP server stand-in
 * and places calls; replies and events come back as broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PjSipModuleTest {
    private Application app;
    private ServiceController<PjSipService> service;
    private PjSipModule module;
    /**
     * Every event the module hands to its listener; lastRegistrationCode scans it.
     */
    private final List<Intent> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Accounts and calls live in static state on SipServer, so they are cleared before each
        // test.
        SipServer.reset();
        SipServer.addAccount("101", "secret");
        module = new PjSipModule(app);
        module.registerEventListener(events::add);
    }

    @After
    public void tearDown() {
        // Only set once pump has started the service; destroying it ends the service between
        // tests.
        if (service != null) {
            service.destroy();
        }
    }

    /** Robolectric only records startService: hand the requests to the service until none is left. */
    private void pump() {
        // Ten rounds cap the loop, so a chain of self-started requests cannot hang the test. Each
        // round first runs a second of main-looper time so that posted work and broadcasts are
        // delivered.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent request = shadowOf(app).getNextStartedService();
            if (request == null) {
                return;
            }
            // Created on the first request and reused afterwards, so every request reaches the
            // same service and its accounts.
            if (service == null) {
                service = Robolectric.buildService(PjSipService.class).create();
            }
            // The round number serves as startId.
            service.get().onStartCommand(request, 0, round);
        }
    }

    private int createAccount(String password) {
        AccountConfigurationDTO config = new AccountConfigurationDTO();
        config.username = "101";
        config.domain = "127.0.0.1";
        config.password = password;
        config.port = 5060;
        config.regTimeout = 300;
        // regOnAdd registers the account as it is added, so a registration event is there after a
        // single pump.
        config.regOnAdd = true;
        // Stays -1 if no reply arrives; the one-element array lets the lambda write the id.
        int[] id = {-1};
        module.createAccount(config, intent -> id[0] = intent.getIntExtra("data", -1));
        pump();
        return id[0];
    }

    private int lastRegistrationCode() {
        // Keeps the code of the last registration change, or -1 if there is none; later events
        // win, so a 401 followed by a 200 gives 200.
        int code = -1;
        for (Intent event : events) {
            if (PjActions.EVENT_REGISTRATION_CHANGED.equals(event.getAction())) {
                code = event.getIntExtra("code", -1);
            }
        }
        return code;
    }

    @Test
    public void registersAndPlacesACall() {
        int account = createAccount("secret");
        assertTrue(account >= 0);
        assertEquals(200, lastRegistrationCode());

        Intent[] reply = new Intent[1];
        module.makeCall(account, "sip:5550100", new CallSettingsDTO(), new SipMessageDTO(), intent -> reply[0] = intent);
        pump();
        // type is a serializable extra holding the MessageTypes value.
        assertEquals(MessageTypes.RESULT, reply[0].getSerializableExtra("type"));
        assertEquals("sip:5550100", SipServer.getCalls().get(0).to);
    }

    @Test
    public void wrongPasswordIsRefusedAndNoCallGoesOut() {
        int account = createAccount("wrong");
        assertEquals(401, lastRegistrationCode());

        Intent[] reply = new Intent[1];
        module.makeCall(account, "sip:5550100", new CallSettingsDTO(), new SipMessageDTO(), intent -> reply[0] = intent);
        pump();
        // On the account whose registration was refused, the call request comes back as an
        // exception reply.
        assertEquals(MessageTypes.EXCEPTION, reply[0].getSerializableExtra("type"));
        assertTrue(SipServer.getCalls().isEmpty());
    }

    @Test
    public void aPeerContactRequestIsAnswered() {
        int account = createAccount("secret");

        Intent[] reply = new Intent[1];
        module.requestPeerContact(account, intent -> reply[0] = intent);
        pump();
        // The reply's data is the id of the account that was asked about.
        assertEquals(account, reply[0].getIntExtra("data", -1));
    }
}
