/*
 * Two-value message of type CODE: body elements 7 and 8 hold unsigned shorts and element 9 holds
 * the body checksum.
 */
package ct5.protocol;

public class PairMessage extends BaseMessage {
    public static final short CODE = 1;

    public short getSecondValue() {
        try {
            return elements[8].readShort();

        } catch (Exception e) {
            // Unlike the header getters, this throws instead of returning a fallback.
            throw new IllegalStateException("Cannot read element 8", e);
        }
    }

    public PairMessage(Element[] caches, byte[] payload, byte typeCode) {
        bind(caches, payload, typeCode);
    }

    public short getFirstValue() {
        try {
            return elements[7].readShort();

        } catch (Exception e) {
            throw new IllegalStateException("Cannot read element 7", e);
        }
    }
    public PairMessage(short v1, short v2) {

        // 20 header bytes plus three 3-byte U2 elements makes 29.
        this.payload = new byte[29];
        this.elements = MessageCodec.createElements(10, this.payload);
        // Element 7 is written before element 8 is fetched, since element 8 starts at 7's end,
        // offset 23.
        getElement(7).writeUnsignedShort(v1);
        getElement(8).writeUnsignedShort(v2);

    }

    @Override
    public short getType() {
        return CODE;
    }
}
