/*
 * Message body laid out after the 20-byte header: elements 0 to 6 are the header, elements from
 * index 7 are body fields placed back to back, and with more than seven elements the last one is
 * the body checksum.
 */
package ct5.protocol;

import util.UnsignedBytes;

public abstract class BaseMessage implements ActionSubmitPin {
    protected byte[] payload;


    @Override
    public void updateChecksum() {
        if (this.elements.length > 7) {

            // For PairMessage the tail is 3 + 3 + 3 = 9 bytes, so the sum covers the 6 bytes at
            // offsets 20 to 25 and is written at 26.
            int tailLength = getTailLength();
            // checksum over the body after the 20-byte header, without the trailing checksum element
            elements[elements.length - 1].writeUnsignedShort(UnsignedBytes.checksum(payload, 20, tailLength - 3));
        }
    }


    /**
     * Returns 0 for header-only arrays; each tail element must already be attached, or its -1
     * lowers the sum.
     */
    public static int sumTailLengths(Element[] elems) {
        int sum = 0;
        if (elems.length > 7) {
            for (int i = 7; i < elems.length; i++) {
                sum += elems[i].getTotalLength();
            }

        }
        return (sum);
    }

    @Override
    public int getTailLength() {
        return sumTailLengths(elements);
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public byte getTypeCode() {
        return 0;
    }

    @Override
    public Element[] getElements() {
        return elements;
    }

    protected Element[] elements;


    @Override
    public boolean bind(Element[] caches, byte[] payload, byte typeCode) {
        this.elements = caches;
        this.payload = payload;
        return true;
    }

    protected Element getElement(int index) {
        if (elements == null || index >= elements.length || index < 7) {
            return null;
        }
        // Element 7 starts at offset 20 and each later one at the end of the previous one, so
        // element n - 1 must be attached and typed first; a U2 at 20 puts the next element at 23.
        int start = (index == 7) ? 20 : elements[index - 1].getEndOffset();
        if (payload == null || start < 0 || start >= payload.length) {
            return null;
        }
        elements[index].attach(payload, start);

        return elements[index];
    }


}
