/*
 * Runs one QR payment through QrcTransactionImpl with test collaborators and records each session
 * state as a QrcFlow.Status. Api answers createSession and acknowledgePayment straight away, and
 * Socket exposes the test's socketState while recording every action dispatched to it. The test
 * moves the flow on by replacing socketState and idling the main looper after each step. The order
 * is Start, Ready, Subscribed, Scanned and Completed. The checks cover the QR payload shown, the
 * final Completed status, the ack sent, and the socket actions from StartAction through
 * StopAction.
 */
package qrc.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import app.logging3.Logger;
import app.payments.AmountSelection;
import com.torlatro.sdk.core.os.LocationInfo;
import com.torlatro.sdk.feature.qrc.model.QrcCheckout;
import com.torlatro.sdk.feature.qrc.model.QrcCoordinates;
import com.torlatro.sdk.feature.qrc.model.QrcPayment;
import com.torlatro.sdk.feature.qrc.model.QrcPaymentImpl;
import com.torlatro.sdk.feature.qrc.model.QrcReferences;
import com.torlatro.sdk.feature.qrc.model.QrcReferencesImpl;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import payment.qrc.AckState;
import payment.qrc.OnboardState;
import payment.qrc.PaymentResult;
import payment.qrc.QrcPaymentApi;
import payment.qrc.QrcSocketMachine;
import payment.qrc.RefundState;
import payment.qrc.SessionState;
import session.SessionInfo;
import state.observable.MutableState;
import state.observable.Observable;
import ui.EventsLoop;

/** A QR payment: the code is shown once the socket is subscribed, and the payment follows the socket's events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrcTransactionTest {
    /**
     * Amount 1000 in GBP. acknowledgePayment returns this same object, and the final Completed
     * status must hold it by identity.
     */
    private final QrcPayment payment = new QrcPaymentImpl("{}", "PAYPAL", "p-1", null, 1000L, "GBP", "GB",
            "R-1", null, null, null, null, null);
    /**
     * acks records each ack URL sent to the Api, and socketActions records each action sent to the
     * socket.
     */
    private final List<String> acks = new ArrayList<>();
    private final List<QrcSocketMachine.Action> socketActions = new ArrayList<>();
    /**
     * A single observable shared by every Socket the factory creates. It starts in InitialState,
     * and the test replaces its value to simulate socket events.
     */
    private final MutableState<QrcSocketMachine.State> socketState =
            MutableState.Factory.create(QrcSocketMachine.State.InitialState.INSTANCE, null);

    @Test
    public void paymentStateFollowsTheSocket() {
        // The tip selector always gives NoTip and the listener does nothing. Work is posted to the
        // main EventsLoop, which is why each step needs idle().
        QrcTransactionImpl transaction = new QrcTransactionImpl(new CheckoutInfo(UUID.randomUUID(),
                Currency.getInstance("GBP"), "org", new Checkout(), "ref-1"),
                amount -> AmountSelection.Option.NoTip.INSTANCE, new Api(), () -> new Socket(),
                () -> new SessionInfo(-0.1, 51.5, 10.0), (old, state, action) -> { },
                EventsLoop.Companion.getMain(), Logger.Companion.create("test"),
                mutate -> MutableState.Factory.create(QrcSession.SessionState.Initial.INSTANCE, mutate));
        List<QrcFlow.Status> statuses = new ArrayList<>();
        // Every session state is mapped to a flow status and kept in order for the later checks.
        transaction.getState().observe(state -> statuses.add(SessionStateMapperKt.toFlowState(state)));

        // Start leads to createSession, whose answer arrives synchronously, and then to a
        // StartAction on the socket.
        transaction.dispatch(QrcSession.Action.Start.INSTANCE);
        idle();
        WebSocket webSocket = new NoWebSocket();
        // Ready makes the transaction send on the socket, which is the SendAction checked below.
        socketState.update(s -> new QrcSocketMachine.State.ReadyState(webSocket));
        idle();
        // The session id "s-1" matches the one createSession returned.
        event(new QrcSocketMachine.SocketEvent.Subscribed("s-1"), webSocket);
        event(QrcSocketMachine.SocketEvent.Scanned.INSTANCE, webSocket);
        // The Completed URL is passed to acknowledgePayment, and its Success result ends the flow.
        event(new QrcSocketMachine.SocketEvent.Completed("https://127.0.0.1/ack/1"), webSocket);

        // The payload shown is the "qr-payload" returned by createSession.
        QrcFlow.Status shown = statuses.stream().filter(s -> s instanceof QrcFlow.Status.QrCodePayload)
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals("qr-payload", ((QrcFlow.Status.QrCodePayload) shown).getPayload());
        QrcFlow.Status last = statuses.get(statuses.size() - 1);
        assertSame(payment, ((QrcFlow.Status.Completed) last).getPayment());
        assertTrue(statuses.contains(QrcFlow.Status.Scanned.INSTANCE));
        assertEquals(Collections.singletonList("https://127.0.0.1/ack/1"), acks);
        // The socket is started with the socket URL from the session, not the session URL.
        assertEquals("wss://127.0.0.1/socket",
                ((QrcSocketMachine.Action.StartAction) socketActions.get(0)).getUrl());
        assertTrue(socketActions.get(1) instanceof QrcSocketMachine.Action.SendAction);
        // The last action stops the socket once payment is complete.
        assertSame(QrcSocketMachine.Action.StopAction.INSTANCE, socketActions.get(socketActions.size() - 1));
    }

    /**
     * Each event is wrapped in EventState with the same WebSocket, then the looper is idled so the
     * transaction reacts before the next event.
     */
    private void event(QrcSocketMachine.SocketEvent event, WebSocket webSocket) {
        socketState.update(s -> new QrcSocketMachine.State.EventState(event, webSocket));
        idle();
    }

    /**
     * Runs every task posted to the main looper up to now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private class Socket implements QrcSocketMachine {
        @Override public Observable<State> getState() { return socketState; }
        @Override public void dispatch(Action action) { socketActions.add(action); }
    }

    /**
     * The raw Function1 accepts a Success without matching the callback's wildcard generic types.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void answer(Function1 callback, Object result) {
        callback.invoke(result);
    }

    private class Api implements QrcPaymentApi {
        /**
         * onboardSelf, retrievePayment and cancelPayment drop their callback, so a flow that
         * called them would never get an answer.
         */
        @Override public void onboardSelf(QrcCoordinates coordinates,
                Function1<? super Result<? extends AckState, ? extends Throwable>, Unit> callback) { }

        @Override public void createSession(QrcCheckout checkout, QrcCoordinates coordinates, Currency currency,
                Function1<? super Result<? extends SessionState, ? extends Throwable>, Unit> callback) {
            // The Active session carries id "s-1", the QR payload, amount 1000, the session URL
            // and the socket URL.
            answer(callback, new Success<>(new SessionState.Active(new QrcSessionInfo("s-1", "qr-payload", 1000L,
                    "https://127.0.0.1/sessions/s-1", "wss://127.0.0.1/socket"))));
        }

        @Override public void acknowledgePayment(String ack,
                Function1<? super Result<? extends PaymentResult, ? extends Throwable>, Unit> callback) {
            // The ack is recorded before answering, so acks shows exactly what was sent.
            acks.add(ack);
            answer(callback, new Success<>(new PaymentResult.Success(payment)));
        }

        @Override public void retrievePayment(String ack,
                Function1<? super Result<? extends OnboardState, ? extends Throwable>, Unit> callback) { }

        @Override public void cancelPayment(String id,
                Function1<? super Result<? extends RefundState, ? extends Throwable>, Unit> callback) { }
    }

    /**
     * The checkout amount is 1000, matching the payment, and writeToParcel writes nothing.
     */
    private static class Checkout extends QrcCheckout {
        @Override public List<Product> getProducts() { return Collections.emptyList(); }
        @Override public List<Discount> getDiscounts() { return null; }
        @Override public ServiceCharge getServiceCharge() { return null; }
        @Override public QrcReferences getReferences() { return new QrcReferencesImpl(Collections.emptyMap()); }
        @Override public long getAmount() { return 1000L; }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }

    /**
     * Every send and close reports success, so the transaction never sees a socket failure.
     */
    private static class NoWebSocket implements WebSocket {
        @Override public Request request() { return new Request.Builder().url("https://127.0.0.1/").build(); }
        @Override public long queueSize() { return 0; }
        @Override public boolean send(String text) { return true; }
        @Override public boolean send(ByteString bytes) { return true; }
        @Override public boolean close(int code, String reason) { return true; }
        @Override public void cancel() { }
    }
}
