/*
 * Runs a reader driver subclass whose link replays queued answer packets through the pairing
 * steps, and checks the state each step reaches. Each exchange takes the next queued answer, or
 * fails when the queue is empty or yields null, so answers must be queued in the order the driver
 * exchanges messages. await idles the main looper until the observed state matches and fails after
 * about five seconds.
 */
package cardreader.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor;
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel;

import java.util.LinkedList;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import asn1.Checksum;
import cardreader.ReaderEvent;
import device.protocol.Packet;
import readers.RetryAction;
import ui.EventsLoop;

/**
 * The pairing rules of the reader driver: the reader's key is read from its answer's payload, and the check value
 * the reader shows ends as its user decides there (confirmed, rejected) or as a timeout when it never answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderDriverCheckValueTest {
    /**
     * The key starts with 2, then holds 1 through 32, so a key read from the wrong offset of the
     * answer would not match.
     */
    private static final byte[] READER_KEY = new byte[33];

    static {
        READER_KEY[0] = 2;
        for (int i = 1; i < READER_KEY.length; i++) READER_KEY[i] = (byte) i;
    }

    @Test
    public void readerKeyIsTheAnswersPayload() throws Exception {
        ScriptedDriver driver = new ScriptedDriver();
        // The subclass's open reports success at once, and its connected state is Unauthorized.
        driver.handle(RetryAction.INSTANCE);
        driver.await(CardReaderState.StateBase.Unauthorized.class);
        // The answer is queued before the key is sent, so the exchange that follows has something
        // to hand back.
        driver.answers.add(keyAnswer());
        driver.handle(new KeyPayload(new byte[33]));
        // The key in PairingStarted must equal READER_KEY taken from the answer, not the key the
        // driver sent.
        assertArrayEquals(READER_KEY, driver.await(CardReaderState.StateBase.PairingStarted.class).getKey());
    }

    @Test
    public void checkValueConfirmedOnTheReader() throws Exception {
        // Status 0 in the last answer is expected to end as confirmed.
        assertTrue(checkValueAnswered(0) instanceof CardReaderState.StateBase.CheckValueConfirmed);
    }

    @Test
    public void checkValueRejectedOnTheReader() throws Exception {
        // A nonzero status, here 0x12, is expected to end as rejected.
        assertTrue(checkValueAnswered(0x12) instanceof CardReaderState.StateBase.CheckValueRejected);
    }

    @Test
    public void checkValueNeverAnsweredTimesOut() throws Exception {
        // null queues no answer, so the check value exchange fails and the driver is expected to
        // time out.
        assertTrue(checkValueAnswered(null) instanceof CardReaderState.StateBase.CheckValueTimeout);
    }

    /** Pairs up to the check value, which the reader answers with status (null: no answer); gives the state after it. */
    private static ReaderEvent checkValueAnswered(Integer status) throws Exception {
        ScriptedDriver driver = new ScriptedDriver();
        driver.handle(RetryAction.INSTANCE);
        driver.await(CardReaderState.StateBase.Unauthorized.class);
        // Four answers, one for each exchange in order: the key, the confirm, the nonce, then the
        // check value status.
        driver.answers.add(keyAnswer());
        driver.answers.add(answer(0, new byte[16]));
        driver.answers.add(answer(0, new byte[16]));
        driver.answers.add(status == null ? null : answer(status, new byte[0]));
        driver.handle(new KeyPayload(new byte[33]));
        driver.await(CardReaderState.StateBase.PairingStarted.class);
        driver.handle(new ConfirmPayload(new byte[16]));
        driver.await(CardReaderState.StateBase.ConfirmShared.class);
        driver.handle(new NoncePayload(new byte[16]));
        driver.await(CardReaderState.StateBase.NonceShared.class);
        // The wait below ends on the first state that is neither NonceShared nor
        // DisplayingCheckValue, which is taken as the check value's outcome.
        driver.handle(Disconnected.INSTANCE);
        driver.await(ReaderEvent.class, state -> !(state instanceof CardReaderState.StateBase.NonceShared)
                && !(state instanceof CardReaderState.StateBase.DisplayingCheckValue));
        return driver.state.get();
    }

    private static byte[] keyAnswer() {
        // Body layout: a zero byte, 1, the key length 33, then the 33 key bytes.
        byte[] body = new byte[3 + READER_KEY.length];
        body[1] = 1;
        body[2] = (byte) READER_KEY.length;
        System.arraycopy(READER_KEY, 0, body, 3, READER_KEY.length);
        return answer(0, body);
    }

    /** An answer packet: sequence, command and length as the reader lays them out, the status, the body. */
    private static byte[] answer(int status, byte[] body) {
        // Seven framing bytes: six before the body and the checksum after it, so the body starts
        // at offset 6.
        byte[] packet = new byte[body.length + 7];
        packet[0] = 1;
        packet[3] = (byte) status;
        packet[5] = (byte) body.length;
        System.arraycopy(body, 0, packet, 6, body.length);
        // The checksum is computed over every byte before it and stored in the last byte.
        packet[packet.length - 1] = Checksum.compute(packet, 0, packet.length - 1);
        return packet;
    }

    /** A reader driver over a link that answers each message with the next queued answer (null: none). */
    static final class ScriptedDriver extends ReaderDriver {
        final Deque<byte[]> answers = new LinkedList<>();
        final AtomicReference<ReaderEvent> state = new AtomicReference<>();

        ScriptedDriver() {
            super("Reader 0001", ReaderModel.MirivoV2, ReaderColor.White, EventsLoop.Companion.create("driver-test"));
            // Every state the driver publishes lands in state, which await polls.
            getState().observe(state::set);
        }

        @Override
        protected ReaderEvent getConnectedState() {
            return CardReaderState.StateBase.Unauthorized.INSTANCE;
        }

        @Override
        protected void open(Function0<Unit> onOpened, Function0<Unit> onClosed) {
            onOpened.invoke();
        }

        @Override
        protected void exchange(Packet message, Function1<? super Packet, Unit> onAnswer, Function0<Unit> onFailure) {
            // An empty queue and a queued null both lead to onFailure, which is how a missing
            // answer is played.
            byte[] answer = answers.isEmpty() ? null : answers.poll();
            if (answer == null) {
                onFailure.invoke();
            } else {
                onAnswer.invoke(Packet.Factory.create(answer, 0, answer.length));
            }
        }

        @Override
        protected void close(Function0<Unit> onClosed) {
            onClosed.invoke();
        }

        <T extends ReaderEvent> T await(Class<T> type) throws InterruptedException {
            return await(type, type::isInstance);
        }

        <T extends ReaderEvent> T await(Class<T> type, java.util.function.Predicate<ReaderEvent> done) throws InterruptedException {
            // At most 500 rounds with a 10 ms sleep each, about five seconds, idling the main
            // looper every round so posted work runs.
            for (int i = 0; i < 500 && !done.test(state.get()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // When the wait gives up, the failure message shows the last state seen.
            assertTrue("state " + state.get(), done.test(state.get()));
            return type.cast(state.get());
        }
    }
}
