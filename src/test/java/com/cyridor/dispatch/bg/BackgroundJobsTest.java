/*
 * Drives the signed-in app in Robolectric against a local dispatch server and checks what its
 * background work produces. Setup registers a driver and sets company extras: a location on shift,
 * and a text to the passenger on arrival. It then launches and signs in, and waits until the
 * server has seen a datagram from the app. Each test triggers work by a push, a simulated fix, a
 * key, a click or a direct call, then polls with waitFor. Activities the app starts are only
 * recorded, so waitForStarted finds the intent and the test builds that screen itself.
 */
package com.cyridor.dispatch.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.MessagePopupActivity;
import com.cyridor.dispatch.activity.VerificationPopupActivity;
import com.cyridor.dispatch.standin.BgStandIn;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.ChatActivity;
import com.cyridor.driver.app.activity.ChatChoiceActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.jobs.JobController;
import app.chat.ChatMessage;
import app.messages2.ChatManager;
import app.messages2.MessageEvent;
import json.JsonObject2;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.nio.file.Files;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The work the signed-in app runs by itself, against the stand-in dispatch server: pushes over UDP,
 * position reports, the GPS watch, the alarm key, chat, text messages to passengers and the
 * session's traffic report. The application starts lazily, so the stand-in takes the UDP port
 * the app sends to before the app opens its own. The GPS watch is instrumented so that its clock
 * is the looper's, which the tests run on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = BackgroundJobsTest.PhoneSmsManager.class,
        instrumentedPackages = "app.jobs.GpsTimeoutMonitor")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundJobsTest {
    DispatchServer server;
    JobsStandIn jobs;
    BgStandIn bg;
    Activity activity;
    DriverApp app;

    @Before
    public void signIn() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver");
        BgStandIn.startUdp(server).start();
        jobs = new JobsStandIn(server);
        bg = new BgStandIn(server);
        // the company wants a location on shift and texts the passenger when the driver arrives (state 3)
        server.companyInfoExtras.put("extflags", 4);
        // The arrival rule: event 3 is the job state arrivingTextsThePassenger sets, and its msg
        // is the text that test expects to be sent.
        ObjectNode arrived = server.object().put("ev", 3).put("send", 1).put("msg", "Your taxi is outside");
        ObjectNode textback = server.object();
        // The rule sits under textback.evs.arrived; oneMalformedTextbackRuleStillLoadsThePrefixes
        // feeds the same shape to the manager directly.
        textback.set("evs", server.object().set("arrived", arrived));
        server.companyInfoExtras.set("textback", textback);
        activity = StartApp.launch(server);
        StartApp.signIn(activity);
        app = (DriverApp) RuntimeEnvironment.getApplication();
        // the first position report may go before the server's address is resolved; the next is due 15 s later
        for (int i = 0; i < 400 && server.appUdpPort() == 0; i++) {
            // Each round idles the main looper so the app's posted work runs, then sleeps 50 ms;
            // after at most 400 rounds, about 20 s, setup goes on even if no port was learnt.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pushedChatMessageShowsInThePopup() throws Exception {
        // queueChat stores a message from sender 41 and returns its sequence number; announce
        // sends that number and a timestamp to the app's own port, after which the app opens the
        // popup.
        int seq = jobs.queueChat(41, "Pick up at the station");
        bg.announce(appPort(), seq, System.currentTimeMillis());

        Intent popup = waitForStarted(MessagePopupActivity.class);
        // Robolectric only records the started intent; building the activity from it runs the
        // popup with the extras the app passed.
        Activity shown = Robolectric.buildActivity(MessagePopupActivity.class, popup).setup().get();
        assertEquals("Central", ((TextView) shown.findViewById(R.id.act_msgpopup_from)).getText().toString());
        // text() gathers every TextView on the screen, so the body may sit in any of them.
        assertTrue(text(shown).contains("Pick up at the station"));
    }

    @Test
    public void positionReportReachesTheServer() throws Exception {
        fix(59.33, 18.06);
        // The first session is the one signIn opened, and the report is matched by its id.
        int session = server.sessions().get(0).id;
        waitFor(() -> server.positionReports().contains(session));
    }

    @Test
    public void gpsTurnedOffRaisesTheLostGpsWarning() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The provider change is delivered through the main looper, so it is idled before the
        // warning is read.
        ShadowLooper.idleMainLooper();

        TextView warning = activity.findViewById(R.id.fragment_main_menu_item_warning_text_view_message);
        assertNotNull(warning);
        assertEquals(app.getString(R.string.warning_reason_lost_gps), warning.getText().toString());
    }

    @Test
    public void alarmKeyReachesTheServer() throws Exception {
        // Only the key-down is sent; that alone must raise the alarm.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        waitFor(() -> jobs.alarms().size() == 1);
        assertEquals(1, jobs.alarms().get(0).path("alarm").path("s").asInt());
        // Besides the request sent to the server, the app's alarm controller must hold a pending
        // alarm.
        waitFor(() -> app.getAlarmController().findPendingAlarm() != null);
    }

    @Test
    public void typedChatMessageGoesOut() throws Exception {
        Activity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The send button opens the choice screen, which is then built from its recorded intent.
        chat.findViewById(R.id.button_send_message).performClick();
        Activity choice = Robolectric.buildActivity(ChatChoiceActivity.class, waitForStarted(ChatChoiceActivity.class)).setup().get();
        ((EditText) choice.findViewById(R.id.edittext_message)).setText("Ten minutes late");
        choice.findViewById(R.id.message_choice_button_send_text).performClick();

        waitFor(() -> jobs.chats().size() == 1);
        // The typed text travels under im.text of the chat request.
        assertEquals("Ten minutes late", jobs.chats().get(0).path("im").path("text").asText());
    }

    @Test
    public void textMessageToPassengerGoesOutOnPush() throws Exception {
        // fileSms gives the server a text for this number; the push below leads the app to send
        // it.
        bg.fileSms("+46700000003", "Your taxi is outside");
        server.push(appPort(), 61, 0, 0);

        // getDefault goes through PhoneSmsManager here as it does in the app.
        ShadowSmsManager sms = Shadows.shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("+46700000003", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The short text goes out as a multipart send with a single part.
        assertEquals(Collections.singletonList("Your taxi is outside"), sms.getLastSentMultipartTextMessageParams().getParts());
    }

    @Test
    public void signingOutReportsTheSessionTraffic() throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // Counting from the current total ignores any SessionUsage events logged before; logout
        // must add exactly one.
        int before = Collections.frequency(analytics.events, "SessionUsage");
        app.getSessionManager().logout();
        waitFor(() -> Collections.frequency(analytics.events, "SessionUsage") == before + 1);
    }

    @Test
    public void recordedVoiceMessageIsUploadedAndSent() throws Exception {
        Activity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        chat.findViewById(R.id.button_send_message).performClick();
        ActivityController<ChatChoiceActivity> screen =
                Robolectric.buildActivity(ChatChoiceActivity.class, waitForStarted(ChatChoiceActivity.class)).setup();
        Activity choice = screen.get();
        // Switching to voice and stopping leaves the screen with a finished take to listen to and
        // send.
        choice.findViewById(R.id.message_choice_button_toggle_voice).performClick();
        choice.findViewById(R.id.message_choice_button_stop).performClick();
        // Robolectric's recorder writes no file: the take is put where the screen records to
        File take = new File(choice.getFilesDir(), "tctemprec.aac");
        Files.write(take.toPath(), "voice take".getBytes());
        // ShadowMediaPlayer only prepares data sources registered in advance; MediaInfo gives a
        // 1500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        choice.findViewById(R.id.message_choice_button_listen).performClick();
        // The rewind button is visible after listen, which shows the take was played.
        assertEquals(View.VISIBLE, choice.findViewById(R.id.message_choice_button_rewind).getVisibility());
        choice.findViewById(R.id.message_choice_button_send_voice).performClick();
        screen.pause().stop().destroy();

        waitFor(() -> jobs.chats().size() == 1);
        // The upload body holds the bytes written to the take, and the chat request refers to the
        // audio as audio-1.
        assertTrue(bg.uploads().get(0).contains("voice take"));
        assertEquals("audio-1", jobs.chats().get(0).path("im").path("audio_uuid").asText());
    }

    @Test
    public void receivedVoiceMessageIsFetchedAndPlayed() throws Exception {
        bg.addAudio("a-7", "voice from central".getBytes());
        // The app caches fetched audio as the id plus .aac in its cache dir, so that path is
        // registered with the player before the message arrives.
        File cached = new File(app.getCacheDir(), "a-7.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        int seq = jobs.queueChat(42, "");
        ((ObjectNode) jobs.message(seq).path("data").path("message")).put("audio_uuid", "a-7");
        bg.announce(appPort(), seq, System.currentTimeMillis());

        ChatManager chat = app.getInboxManager();
        // Playing needs the download, the cached file and the registered media info, so this wait
        // covers all three.
        waitFor(() -> chat.getCurrentPlayback() != null && chat.getCurrentPlayback().getState() == ChatManager.PlaybackState.PLAYING);
        // The cached file holds exactly the bytes the server served.
        assertEquals("voice from central", new String(Files.readAllBytes(cached.toPath())));
    }

    @Test
    public void playbackStoppedByItsCallbackWhileAVoiceMessageIsPlayedAtOnceDoesNotHang() throws Exception {
        bg.addAudio("a-8", "voice from central".getBytes());
        File cached = new File(app.getCacheDir(), "a-8.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        int seq = jobs.queueChat(43, "");
        ((ObjectNode) jobs.message(seq).path("data").path("message")).put("audio_uuid", "a-8");
        bg.announce(appPort(), seq, System.currentTimeMillis());
        ChatManager chat = app.getInboxManager();
        waitFor(() -> chat.getCurrentPlayback() != null && chat.getCurrentPlayback().getState() == ChatManager.PlaybackState.PLAYING);
        ChatManager.VoicePlayback playing = chat.getCurrentPlayback();

        // the completion callback stops the playback while enqueuePlayback holds the manager
        Thread callback = new Thread(() -> playing.stop(true));
        // This thread takes the manager's monitor first and starts the callback inside it. It
        // spins until the callback is BLOCKED on a monitor, so the stop is in flight while
        // enqueuePlayback runs with the manager held.
        Thread enqueue = new Thread(() -> {
            synchronized (chat) {
                callback.start();
                while (callback.getState() != Thread.State.BLOCKED) Thread.yield();
                chat.enqueuePlayback(playing.getMessage(), true);
            }
        });
        // Both are daemons, so threads that never finish do not keep the JVM running after the
        // test.
        callback.setDaemon(true);
        enqueue.setDaemon(true);
        enqueue.start();
        // Each join waits at most 5 s; a thread still alive then, including the enqueue thread
        // spinning on a callback that never blocks, fails the assertion.
        enqueue.join(5000);
        callback.join(5000);
        assertTrue(!enqueue.isAlive() && !callback.isAlive());
    }

    @Test
    public void reinitializedMessageLogIsShownInTheChat() throws Exception {
        ChatManager chat = app.getInboxManager();
        // The old message is in the log before the screen opens, so the screen starts with it.
        chat.addMessage(false, new ChatMessage(41, "Central", "Old message", "", System.currentTimeMillis()));
        Activity screen = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The list is changed in place through getMessages(); the notice below, with a null
        // payload, tells the listeners the log was rebuilt.
        chat.getMessages().clear();
        chat.getMessages().add(new ChatMessage(41, "Central", "New message", "", System.currentTimeMillis()));
        chat.notifyListeners(MessageEvent.MESSAGE_LOG_INITIALIZED, null);
        // Idling one second of looper time runs anything the screen posts or delays on the notice.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(screen).contains("New message"));
    }

    @Test
    public void newMessageScrollsAFullChatAtTheBottomToIt() throws Exception {
        ChatManager chat = app.getInboxManager();
        // 200 messages, ids 1 to 200, fill more than one screen, so the list must scroll.
        for (int i = 1; i <= 200; i++) chat.addMessage(false, chatMessage(i));
        // visible() attaches and lays out the window; a RecyclerView binds only rows that fit on
        // screen.
        Activity screen = Robolectric.buildActivity(ChatActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        chat.addMessage(false, chatMessage(201));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // text() reads only bound rows, so Message 201 is found only if the list moved to the
        // bottom.
        assertTrue(text(screen).contains("Message 201"));
    }

    /**
     * Each message gets the id matching the number in its text, with sender 41 as in the other
     * chat tests.
     */
    private static ChatMessage chatMessage(int id) {
        ChatMessage m = new ChatMessage(41, "Central", "Message " + id, "", System.currentTimeMillis());
        m.id = id;
        return m;
    }

    @Test
    public void locationTurnedOffOnShiftShowsTheVerificationPopup() throws Exception {
        // Network is turned off before the shift, so turning GPS off during it leaves no location
        // provider on.
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startShift();
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        Intent popup = waitForStarted(VerificationPopupActivity.class);
        Activity shown = Robolectric.buildActivity(VerificationPopupActivity.class, popup).setup().get();
        assertEquals(app.getString(R.string.gps_tracking_must_be_enabled),
                ((TextView) shown.findViewById(R.id.verification_popup_message_text_view)).getText().toString());
    }

    @Test
    public void arrivingTextsThePassenger() throws Exception {
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        JobController controller = startShift();
        // The added job must become the controller's active job before its status is set.
        waitFor(() -> controller.getActiveJob() != null);
        ShadowSmsManager sms = Shadows.shadowOf(SmsManager.getDefault());

        // arrived at the pickup, as the route manager reports it
        controller.setJobStatus(job.id, 3, JobController.MeterStartMode.AUTO_STATES, null);
        waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
        // The text goes to the job's passenger phone, with the msg of the textback rule set in
        // signIn.
        assertEquals("+46700000001", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Collections.singletonList("Your taxi is outside"), sms.getLastSentMultipartTextMessageParams().getParts());
    }

    @Test
    public void oneMalformedTextbackRuleStillLoadsThePrefixes() {
        // Rule a is a number, not an object, while rule b is well formed; pfx lists the allowed
        // number prefix 46.
        app.getTextbackManager().loadRules(new JsonObject2(
                "{\"evs\":{\"a\":1,\"b\":{\"ev\":3,\"send\":1,\"msg\":\"Outside\"}},\"pfx\":[\"46\"]}"));
        // Only if loading gets past rule a is the prefix known: +46700000001 starts with 46, +1
        // 555 0100 does not.
        assertTrue(app.getTextbackManager().isAllowedNumber("+46700000001"));
        assertFalse(app.getTextbackManager().isAllowedNumber("+1 555 0100"));
    }

    @Test
    public void noFixForAMinuteRaisesTheLostGpsWarning() throws Exception {
        startShift();
        // This single fix starts the timing; no other fix follows.
        fix(59.33, 18.06);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // the check is due 61 s after the fix: the looper's clock runs a second a round
        for (int i = 0; i < 2000 && !analytics.events.contains("GPSTimeout"); i++) {
            // Each round advances the looper clock 1 s, then sleeps 20 ms; about 61 rounds are
            // needed, and 2000 is the cap.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertTrue(analytics.events.contains("GPSTimeout"));
        // The same timeout also puts the lost-GPS reason in the main menu warning.
        TextView warning = activity.findViewById(R.id.fragment_main_menu_item_warning_text_view_message);
        assertEquals(app.getString(R.string.warning_reason_lost_gps), warning.getText().toString());
    }

    @Test
    public void usageReportPushUploadsTheLog() throws Exception {
        server.push(appPort(), 21, 0, 0);
        // After this push, the app uploads one log document.
        waitFor(() -> bg.logs().size() == 1);
        // The upload is JSON whose doc node holds meta and log.
        JsonNode doc = new ObjectMapper().readTree(bg.logs().get(0)).path("doc");
        // The uid in the upload must be the signed-in driver's user id.
        int uid = server.sessions().get(0).driver.userId;
        assertEquals(uid, doc.path("meta").path("uid").asInt());
        // the app's own log since its start, which its logging wrote into the files the upload reads
        assertTrue(doc.path("log").asText().contains("started session " + server.sessions().get(0).id + ", uid " + uid));
    }

    private JobController startShift() throws InterruptedException {
        JobController controller = app.getJobController();
        // The shift counts as started once the controller's driver status reads 1; the location
        // and textback tests go on only after that.
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getDriverStatus() == 1);
        return controller;
    }

    /**
     * The port the app listens on. The stand-in learns a port from the datagrams sent to it, but
     * another run on this machine may send to the same stand-in port meanwhile.
     */
    private int appPort() throws Exception {
        // Reads DriverApp's private gatewayClient, then the socket field declared on that object's
        // runtime class; getDeclaredField searches that class alone, not its superclasses.
        Field gateway = DriverApp.class.getDeclaredField("gatewayClient");
        gateway.setAccessible(true);
        Object service = gateway.get(app);
        Field socket = service.getClass().getDeclaredField("socket");
        socket.setAccessible(true);
        return ((DatagramSocket) socket.get(service)).getLocalPort();
    }

    private org.robolectric.shadows.ShadowLocationManager locations() {
        // Shadow of the app's LocationManager, used to switch providers on and off.
        return Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The SMS side of a phone, which Robolectric's device lacks: its default SmsManager asks an SMS
     * service (absent here) for the subscription to send from, so the default is the manager of
     * subscription 1. Robolectric's SmsManager keeps what is sent.
     */
    @Implements(SmsManager.class)
    public static class PhoneSmsManager extends ShadowSmsManager {
        @Implementation
        protected static SmsManager getDefault() {
            // Every call to SmsManager.getDefault in the sandbox, by the app or by the test, comes
            // here.
            return SmsManager.getSmsManagerForSubscriptionId(1);
        }
    }

    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        // Stamped with wall time and Robolectric's elapsed realtime, so the fix reads as current
        // by either clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Listener callbacks run on the main looper, so idling it delivers the fix.
        ShadowLooper.idleMainLooper();
    }

    private Intent waitForStarted(Class<? extends Activity> type) throws InterruptedException {
        // A one-slot array, because the lambda may write only to an effectively final variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each round drains every recorded start and keeps the last one for the wanted class;
            // starts of other activities are dropped and cannot be found later.
            while ((next = Shadows.shadowOf((Application) app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity shown) {
        StringBuilder out = new StringBuilder();
        // Walks the decor view depth first; each TextView, EditText included, adds its text and a
        // newline.
        collect(shown.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 800 rounds of idling and a 50 ms sleep, about 40 s, before failing. The condition
        // is checked right after each idle, so one already true returns after a single idle.
        for (int i = 0; i < 800; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
