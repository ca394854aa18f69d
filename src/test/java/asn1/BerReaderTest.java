/*
 * Parses hand-built BER byte arrays with BerParser and checks tags, value sizes, value bytes and
 * nested reading. The last two tests show that an element claiming more value bytes than the data,
 * or than the window given to parse, throws IOException.
 */
package asn1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BerReaderTest {

    @Test
    public void readsShortAndMultiByteTagsInOrder() {
        // As the assertions show, the first element has tag number 1 and one value byte, and the
        // second has a two-byte tag with tag number 2 and two value bytes.
        byte[] data = {(byte) 0xC1, 0x01, 0x05, (byte) 0x9F, 0x02, 0x02, 0x12, 0x34};
        BerParser parser = BerParser.Factory.parse(data, 0, data.length);

        BerElement first = parser.next();
        assertEquals(1L, first.getTag());
        // getTag gives the tag number, while getRawTag keeps the tag bytes as encoded.
        assertEquals(0xC1L, TlvKt.getRawTag(first));
        assertEquals(1, first.getSize());
        assertEquals(5, first.get(0));

        BerElement second = parser.next();
        assertEquals(2L, second.getTag());
        assertEquals(0x9F02L, TlvKt.getRawTag(second));
        assertEquals(2, second.getSize());
        assertEquals(0x34, second.get(1));

        // Null, not an exception, marks the end of the data.
        assertNull(parser.next());
    }

    @Test
    public void readsLongFormLengthAndNestedElements() {
        byte[] label = "VISA".getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[5 + label.length];
        data[0] = 0x6F;
        data[1] = (byte) 0x81; // long form: one length byte follows
        // The outer length covers the inner element's two header bytes plus the label.
        data[2] = (byte) (label.length + 2);
        data[3] = 0x50;
        data[4] = (byte) label.length;
        System.arraycopy(label, 0, data, 5, label.length);

        BerParser parser = BerParser.Factory.parse(data, 0, data.length);
        BerElement template = parser.next();
        assertEquals(0x6FL, TlvKt.getRawTag(template));
        assertEquals(label.length + 2, template.getSize());

        // read parses the outer element's value as its own sequence of elements.
        BerElement inner = template.read().next();
        assertEquals(0x50L, TlvKt.getRawTag(inner));
        assertEquals("VISA", TlvKt.decodeText(inner, StandardCharsets.US_ASCII));
        assertNull(parser.next());
    }

    @Test(expected = IOException.class)
    public void valueLongerThanTheDataFails() {
        // The length byte asks for 16 value bytes, but only one follows.
        byte[] data = {(byte) 0xC1, 0x10, 0x01};
        BerParser.Factory.parse(data, 0, data.length).next();
    }

    @Test(expected = IOException.class)
    public void valueLongerThanWhatIsLeftOfTheWindowFails() {
        byte[] data = {(byte) 0xC1, 0x01, 0x05, (byte) 0xC2, 0x03, 0x01, 0x02, 0x03};
        // The window ends at 6, leaving one byte for the second element's three, although the
        // array holds all of them.
        BerParser parser = BerParser.Factory.parse(data, 0, 6);
        parser.next();
        parser.next();
    }
}
