/*
 * Parses card layouts whose shape comes from their data: a schedule picked by its 274-character
 * length and routed to the registry's component listeners, an extended body whose trailing fields
 * are counted by one of its bytes, and a primary status body chosen by its first byte and ending
 * in three-byte numbers.
 */
package app.card.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Test;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class CardLayoutTest {

    @Test
    public void scheduleOf274CharactersIsReadWithTheSingaporeLayout() {
        // Read in order: id 0007, ten letters, an eight-digit number, start 202401151230 (15
        // January 2024, 12:30), 42, the byte Z, end time 202401151745 and 05.
        StringBuilder s = new StringBuilder("0007ABCDEFGHIJ00000123202401151230" + "42" + "Z" + "202401151745" + "05" + "Y");
        while (s.length() < 274) {
            s.append('0');
        }
        ActionScheduleTask file = new ActionScheduleTask();
        file.parse(s.toString().getBytes(StandardCharsets.US_ASCII));

        TaxTypeRegistry registry = new TaxTypeRegistry();
        List<BindingListener> seen = new ArrayList<>();
        registry.componentL.addListener((source, record) -> seen.add(record));
        assertTrue(registry.route(file));
        assertSame(file, seen.get(0));

        assertEquals(7L, file.getValue(0));
        assertEquals("ABCDEFGHIJ", file.getValue(1));
        GregorianCalendar start = (GregorianCalendar) file.getValue(3);
        assertEquals(2024, start.get(Calendar.YEAR));
        assertEquals(15, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(12, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        assertEquals(42L, file.getValue(4));
        assertEquals((byte) 'Z', file.getValue(5));
        assertEquals(17, ((GregorianCalendar) file.getValue(6)).get(Calendar.HOUR_OF_DAY));
        assertEquals(5L, file.getValue(7));
    }

    @Test
    public void extendedDataTakesItsTrailingFieldCountFromByte57() {
        byte[] body = new byte[64];
        // Bytes 5 to 8 are low byte first, so field 5 reads 0x12345678.
        body[5] = 0x78;
        body[6] = 0x56;
        body[7] = 0x34;
        body[8] = 0x12;
        byte[] date = {24, 1, 15, 12, 30, 0};
        System.arraycopy(date, 0, body, 45, 6);
        // A count of 2 adds two fields to the twenty before it, read from bytes 58 and 61 as 0x10
        // and 0x20.
        body[57] = 2;
        body[58] = 0x10;
        body[61] = 0x20;

        ExtendedDataLayout file = new ExtendedDataLayout();
        file.parse(body);
        assertEquals(22, file.getFieldCount());
        assertEquals(0x12345678L, file.getValue(5));
        assertEquals((byte) 2, file.getValue(19));
        assertEquals(0x10, file.getValue(20));
        assertEquals(0x20, file.getValue(21));
    }

    @Test
    public void primaryStatusFormatByteChoosesTheLayoutAndTheRestIsThreeByteNumbers() {
        // Format byte 1, then 0x1234 stored low byte first, 5 as field 3, and from index 9 six
        // bytes forming two little-endian three-byte numbers, 0x030201 and 0xFF.
        byte[] body = {1, 0x34, 0x12, 1, 0, 0, 0, 5, 0, 0x01, 0x02, 0x03, (byte) 0xFF, 0, 0};
        PrimaryStatusLayout file = new PrimaryStatusLayout();
        file.parse(body);
        assertEquals(5, file.getFieldCount());
        assertEquals(0x1234, file.getValue(1));
        assertEquals(5, file.getValue(3));
        int[] numbers = (int[]) file.getValue(4);
        assertEquals(2, numbers.length);
        assertEquals(0x030201, numbers[0]);
        assertEquals(0xFF, numbers[1]);
    }

    @Test
    public void primaryStatusOfAnUnknownFormatIsRefused() {
        try {
            // Format 9 has no layout, so parse fails and the message names the type.
            new PrimaryStatusLayout().parse(new byte[] {9, 0, 0});
            org.junit.Assert.fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("Message type: 9"));
        }
    }

    @Test
    public void trailingNumbersCutMidwayAreRefused() {
        // The numbers start at index 9, leaving two bytes, one short of a three-byte number.
        byte[] body = {1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2};
        try {
            new PrimaryStatusLayout().parse(body);
            org.junit.Assert.fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("3-byte"));
        }
    }
}
