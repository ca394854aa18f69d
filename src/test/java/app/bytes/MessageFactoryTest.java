/*
 * Runs MessageFactory both ways: parseMessage, a suspend function driven here by runBlocking,
 * turns a named Message2 into a typed record, and marshalRequest writes a command as a two-letter
 * name plus payload. Cases cover a payload spread over several packets, an unknown name,
 * fixed-byte requests and a one-byte status.
 */
package app.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.messages.FileData;
import app.messages.StatusRequest;
import app.protocol.CommandException;
import app.protocol.Message2;
import app.protocol.TaxiState;
import java.nio.charset.StandardCharsets;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import protocol.CardCommands;
import protocol.MeterCommand;
import protocol.ShiftNumbersCommand;

/** Meter messages are split into packets and parsed back into their records, as the meter client does. */
public class MessageFactoryTest {

    private static CommandException parse(Message2 message) throws Exception {
        // runBlocking lets the plain Java test call the suspend parse and wait for its result;
        // parse errors come out as thrown exceptions.
        MessageFactory factory = new MessageFactory();
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> factory.parseMessage(message, continuation));
    }

    @Test
    public void fileDataSpanningSeveralPacketsIsJoinedAndParsed() throws Exception {
        StringBuilder text = new StringBuilder();
        // Sixty lines of seven or eight bytes make 470 bytes, long enough that the check below
        // finds more than one packet.
        for (int i = 0; i < 60; i++) {
            text.append("line ").append(i).append('\n');
        }
        byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
        Message2 message = new Message2("SD", data);
        assertTrue(message.getPackets().size() > 1);

        CommandException parsed = parse(message);

        assertTrue(parsed instanceof FileData);
        assertArrayEquals(data, ((FileData) parsed).getData());
    }

    @Test
    public void unknownCommandIsRefused() throws Exception {
        try {
            // ZZ names no known message, so parsing throws IllegalArgumentException naming it.
            parse(new Message2("ZZ", new byte[] {0x0A, (byte) 0xFF}));
            fail("an unknown command must not parse");
        } catch (IllegalArgumentException e) {
            assertEquals("Unhandled packet message ZZ", e.getMessage());
        }
    }

    @Test
    public void requestIsWrittenFromItsConstructorValues() {
        Message2 message = new MessageFactory().marshalRequest(new ShiftNumbersCommand(MeterCommand.GetListOfShiftNumbers.getCode()));
        assertEquals("SV", message.getName());
        assertArrayEquals(new byte[] {MeterCommand.GetListOfShiftNumbers.getCode()}, message.getPayload());
    }

    @Test
    public void keyPressIsWrittenAsItsKeyAlone() {
        // Of all the key-press values only the key byte 5 reaches the payload; the text, flags and
        // number are not written.
        Message2 message = new MessageFactory().marshalRequest(
                new CardCommands.KeyPressCommand((byte) 5, "", false, 0L, false, false));
        assertEquals("KP", message.getName());
        assertArrayEquals(new byte[] {5}, message.getPayload());
    }

    @Test
    public void meterStatusIsReadFromItsCodeAndAnswersTheStatusRequest() throws Exception {
        // Status byte 0x02 reads as Hired, and the record carries the same command as the
        // read-meter command's response.
        CommandException parsed = parse(new Message2("SM", new byte[] {0x02}));

        assertEquals(TaxiState.Hired, ((StatusRequest) parsed).getStatus());
        assertEquals(new CardCommands.ReadMeterCommand().getResponseCommand(), parsed.getCommand());
    }
}
