/*
 * Encodes and reads the 20-byte frame header through seven elements at fixed offsets. bindFields
 * attaches and types them, fillFields writes the values and the header checksum, and the getters
 * read them back with fallback values on error.
 */
package ct5.protocol;

import util.UnsignedBytes;

public class MessageCodec {

    public MessageCodec() {

    }

    public void setFields(short ct5MsgType, byte ct5Checksum, short ct5PayloadRef, boolean ct5OpId, int ct5PayloadMsgLength) {
        fillFields(this.elements, ct5MsgType, ct5Checksum, ct5PayloadRef, ct5OpId,
                ct5PayloadMsgLength);
    }

    // Header: marker 0xC5, message type, type code, reference, flag, tail length, checksum over bytes 0..16
    public static void fillFields(Element[] elems, short ct5MsgType, byte ct5Checksum, short ct5PayloadRef, boolean ct5OpId, int ct5PayloadMsgLength) {
        elems[0].writeUnsignedByte((byte) 0xC5);
        elems[1].writeUnsignedShort(ct5MsgType);
        // ct5Checksum fills element 2, which getByteValue reads back; the header checksum itself
        // is element 6.
        elems[2].writeUnsignedByte(ct5Checksum);
        elems[3].writeUnsignedShort(ct5PayloadRef);
        elems[4].writeBoolean(ct5OpId);
        elems[5].writeUnsignedInt(ct5PayloadMsgLength);
        // Written last because it sums bytes 0 to 16, which hold elements 0 to 5 just written.
        elems[6].writeUnsignedShort(UnsignedBytes.checksum(elems[0].getData(), 0, 17));
    }

    /**
     * The middle elements, 7 to stride - 2, stay unattached for BaseMessage.getElement; with
     * stride 10 and 29 bytes, the checksum element sits at 26.
     */
    public static Element[] createElements(int stride, byte[] payload) {

        Element[] elems = new Element[stride];
        for (int i = 0; i < stride; i++) {
            elems[i] = new Element();
        }

        bindFields(elems, payload);
        if (stride > 7)
            elems[stride - 1].attachWithType(payload, payload.length - 3, Element.TP_UNSIGNED_2);
        return elems;

    }

    protected static void bindFields(Element[] elems, byte[] payload) {

        // Offsets 0, 2, 5, 7, 10, 12 and 17 follow each element's size (2, 3, 2, 3, 2, 5, 3), so
        // the header ends at 20 with no gaps.
        elems[0].attachWithType(payload, 0, Element.TP_UNSIGNED_1);

        elems[1].attachWithType(payload, 2, Element.TP_UNSIGNED_2);
        elems[2].attachWithType(payload, 5, Element.TP_UNSIGNED_1);
        elems[3].attachWithType(payload, 7, Element.TP_UNSIGNED_2);
        elems[4].attachWithType(payload, 10, Element.TP_BOOLEAN);
        elems[5].attachWithType(payload, 12, Element.TP_UNSIGNED_4);
        elems[6].attachWithType(payload, 17, Element.TP_UNSIGNED_2);
    }

    protected Element[] elements;


    protected byte[] payload;


    protected void bind(Element[] caches, byte[] payload) {
        this.elements = caches;
        this.payload = payload;
        // bindFields writes type codes and zero values, so binding replaces any header bytes
        // already in payload.
        bindFields(caches, getPayload());
    }

    public MessageCodec(Element[] caches, byte[] payload) {
        bind(caches, payload);
    }

    public Element[] getElements() {
        return elements;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Fallbacks on error: 0 for the type code and type, -1 for length and reference.
     */
    public byte getByteValue() {
        try {
            return (elements[2].readByte());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public short getShortValue() {
        try {
            return elements[1].readShort();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    public int getIntValue() {
        try {

            return elements[5].readInt();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the reference in element 3, which Ct5Session matches against an ack's first value.
     */
    public short getLimit() {
        try {
            return elements[3].readShort();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Recomputes the sum over bytes 0 to 16 and compares it with element 6; any exception gives
     * false.
     */
    public boolean isValid() {
        boolean res = false;

        try {
            byte[] frameData = getPayload();
            int headerChecksum = UnsignedBytes.checksum(frameData, 0, 17);
            if (headerChecksum == elements[6].readShort())
                { res = true;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }






}
