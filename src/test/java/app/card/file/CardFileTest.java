/*
 * Parses card file bodies into indexed fields and checks getValue for each kind: little-endian
 * binary numbers, ASCII digit and text fields whose layout follows the body length, trailing text
 * arrays and six-byte dates. Bodies that stop inside a field, letters in digit fields and
 * impossible dates are refused, and a routed counter file reaches a ValueBinderB listener as the
 * same object.
 */
package app.card.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.dispatch.ValueBinderB;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Test;
import tax.forms.TaxTypeRegistry;

public class CardFileTest {

    @Test
    public void counterFileReadFromBytesReachesTheCounterBinder() {
        // Only byte 0, bytes 1 and 2 and the last two bytes are set, so each checked field can be
        // traced to its position.
        byte[] body = new byte[17];
        body[0] = 7;
        body[1] = 0x02;
        body[2] = 0x01; // 0x0102, low byte first
        body[15] = (byte) 0xFF;
        body[16] = (byte) 0xFF;
        CounterFile file = new CounterFile();
        file.parse(body);

        TaxTypeRegistry registry = new TaxTypeRegistry();
        ValueBinderB counters = new ValueBinderB();
        List<CounterFile> seen = new ArrayList<>();
        counters.addListener((source, counter) -> seen.add(counter));
        // The registry's counter listener forwards each record to the binder, so seen fills only
        // if route passes the file to counterListeners.
        registry.counterListeners.addListener((source, record) -> counters.fire(source, (CounterFile) record));

        assertTrue(registry.route(file));
        assertEquals(1, seen.size());
        CounterFile got = seen.get(0);
        assertSame(file, got);
        assertEquals(9, got.getFieldCount());
        assertEquals((byte) 7, got.getValue(0));
        assertEquals(0x0102, got.getValue(1));
        // Two 0xFF bytes read as 65535, not -1: the two-byte values are unsigned.
        assertEquals(0xFFFF, got.getValue(8));
    }

    @Test
    public void standardTaxLengthPicksTheIndiaLayoutAndReadsDigitsAndTextArrays() {
        // 111 shared bytes, then 5 + 8 + 6 digits: 130 bytes, the India07 layout
        StringBuilder s = new StringBuilder();
        // Field 0 keeps its ten characters as text, while the digit fields read 00001234 as 1234
        // and the space-padded '  0042' as 42.
        s.append("0123456789").append("ABCDEFGH").append("00001234").append("  0042");
        while (s.length() < 111) {
            s.append('0');
        }
        s.append("00012").append("00000099").append("000007");
        byte[] body = s.toString().getBytes(StandardCharsets.US_ASCII);
        assertEquals(130, body.length);

        StandardTaxFile file = new StandardTaxFile();
        file.parse(body);
        assertEquals(22, file.getFieldCount());
        assertEquals("0123456789", file.getValue(0));
        assertEquals(1234L, file.getValue(2));
        assertEquals(42L, file.getValue(3));
        assertEquals(12L, file.getValue(18));
        assertEquals(7L, file.getValue(20));
        // the text array after them got no bytes and keeps its empty default
        assertArrayEquals(new String[0], (String[]) file.getValue(21));
    }

    @Test
    public void standardTaxOf180BytesReadsTheWidenedNineCharacterField() {
        StringBuilder s = new StringBuilder();
        while (s.length() < 96) {
            s.append('0');
        }
        // All but field 15's nine characters and the 00042 read as field 18 is zeros, so only
        // those two fields carry a value to check.
        s.append("123456789").append("0000").append("000").append("00042");
        while (s.length() < 180) {
            s.append('0');
        }
        StandardTaxFile file = new StandardTaxFile();
        file.parse(s.toString().getBytes(StandardCharsets.US_ASCII));
        assertEquals("123456789", file.getValue(15));
        assertEquals(42L, file.getValue(18));
    }

    @Test
    public void standardTaxTrailingTextArrayIsSplitInFives() {
        StringBuilder s = new StringBuilder();
        while (s.length() < 111) {
            s.append('0');
        }
        s.append("AB123CD456");
        StandardTaxFile file = new StandardTaxFile();
        file.parse(s.toString().getBytes(StandardCharsets.US_ASCII));
        // Ten characters after the 111 shared bytes give 19 fields, the last a text array that
        // takes the rest in five-character items.
        assertEquals(19, file.getFieldCount());
        assertArrayEquals(new String[] {"AB123", "CD456"}, (String[]) file.getValue(18));
    }

    @Test
    public void bodyEndingInsideAFieldIsRefused() {
        try {
            // Byte 0 fills the one-byte first field, but a lone byte cannot fill the two-byte
            // field after it, so parse throws.
            new CounterFile().parse(new byte[] {1, 2});
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("TC"));
        }
    }

    @Test
    public void bodyEndingOnAFieldBoundaryKeepsTheDefaultsAfterIt() {
        CounterFile file = new CounterFile();
        // Three bytes end just after the second field, so parse succeeds and the later fields keep
        // their default of 0.
        file.parse(new byte[] {5, 1, 0});
        assertEquals((byte) 5, file.getValue(0));
        assertEquals(1, file.getValue(1));
        assertEquals(0, file.getValue(2));
    }

    @Test
    public void digitFieldWithALetterIsRefused() {
        byte[] body = new byte[406];
        java.util.Arrays.fill(body, (byte) '0');
        body[2] = 'x';
        try {
            new DateRecordFile().parse(body);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("00x0"));
        }
    }

    @Test
    public void dateFlagFileReadsItsSixByteDateAndFlags() {
        DateFlagFile file = new DateFlagFile();
        // Byte 1 gives true, the six bytes 24, 12, 31, 23, 59, 58 give 31 December 2024 with
        // second 58, and the zero at byte 8 gives false.
        file.parse(new byte[] {3, 1, 24, 12, 31, 23, 59, 58, 0, 9});
        assertEquals(true, file.getValue(1));
        GregorianCalendar date = (GregorianCalendar) file.getValue(2);
        assertEquals(2024, date.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));
        assertEquals(31, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(58, date.get(Calendar.SECOND));
        assertEquals(false, file.getValue(3));
    }

    @Test
    public void impossibleDateIsRefused() {
        try {
            new DateFlagFile().parse(new byte[] {3, 1, 24, 13, 1, 0, 0, 0, 0, 9});
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Not a date"));
        }
    }
}
