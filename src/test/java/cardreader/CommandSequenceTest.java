/*
 * Builds reader commands from their JSON transport form, where the HEX template holds bracketed
 * parameter names, each with a FIXED_LENGTH in digits. The builder fills the named parameters and
 * checks the bytes it builds. The cases cover packed BCD padding, digits dropped from the left
 * when they do not fit, a parameter never assigned, a bracket left open and a negative amount.
 */
package cardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import json.JsonObject2;
import org.junit.Test;

/** A reader command from the backend is filled with named parameters and built into bytes. */
public class CommandSequenceTest {

    /**
     * Shared command with one byte before and one after an 8-digit AMOUNT slot, so four BCD bytes
     * sit between them.
     */
    private static Command amountCommand() throws IOException {
        return Command.Companion.fromTransport(new JsonObject2(
                "{\"HEX\":\"AB[AMOUNT]EF\",\"PARAMETERS\":{\"AMOUNT\":{\"FIXED_LENGTH\":8}}}"));
    }

    @Test
    public void amountParameterIsWrittenAsPackedBcd() throws IOException {
        byte[] bytes = amountCommand().builder()
                .withBytes("AMOUNT", PayloadWriter.Companion.create(1234L))
                .build();

        // 1234 padded to eight digits is 00001234; packed two digits a byte it gives 00 00 12 34,
        // between AB and EF.
        assertArrayEquals(new byte[] {(byte) 0xAB, 0x00, 0x00, 0x12, 0x34, (byte) 0xEF}, bytes);
    }

    @Test
    public void digitsThatDoNotFitAreDroppedFromTheLeft() throws IOException {
        byte[] bytes = Command.Companion.fromTransport(new JsonObject2(
                        "{\"HEX\":\"[TIME]\",\"PARAMETERS\":{\"TIME\":{\"FIXED_LENGTH\":4}}}"))
                .builder()
                .withBytes("TIME", PayloadWriter.Companion.fromLong(140509L))
                .build();

        // 140509 has six digits but the slot holds four, so the leading 14 is dropped and 0509
        // packs into 05 09.
        assertArrayEquals(new byte[] {0x05, 0x09}, bytes);
    }

    @Test
    public void buildingWithoutTheParameterFails() throws IOException {
        try {
            // No withBytes call comes before build, so AMOUNT is still unassigned when the bytes
            // are built.
            amountCommand().builder().build();
            fail("a command with an unassigned parameter was built");
        } catch (Exception expected) {
            // Kotlin declares no checked exception on build, so the IOException arrives unchecked.
            assertTrue(expected instanceof IOException);
            assertEquals("Value for AMOUNT parameter was not assigned", expected.getMessage());
        }
    }

    @Test(expected = IOException.class)
    public void parameterBracketLeftOpenIsASyntaxError() throws IOException {
        Command.Companion.fromTransport(new JsonObject2(
                "{\"HEX\":\"AB[AMOUNT\",\"PARAMETERS\":{\"AMOUNT\":{\"FIXED_LENGTH\":8}}}"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeAmountIsRejected() {
        // create rejects -1 on its own, before any command is involved.
        PayloadWriter.Companion.create(-1L);
    }
}
