/*
 * Collects elements in order and serializes them back to back into one byte array, each written as
 * its type byte followed by its payload.
 */
package app.binary.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class BinaryWriter {
    ArrayList<BinaryElement> elements = new ArrayList<>();

    public void add(BinaryElement element) {
        this.elements.add(element);
    }

    public void clear() {
        this.elements.clear();
    }

    /**
     * Returns null, not an empty array, when nothing was added or a write throws. The buffer is
     * rebuilt on each call, so the elements stay and can be written again.
     */
    public byte[] toByteArray() {
        byte[] bufferData = null;
        try {
            if (!this.elements.isEmpty()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(buffer);
                Iterator<BinaryElement> iterator = this.elements.iterator();
                while (iterator.hasNext()) {
                    iterator.next().write(dataOut);
                }
                bufferData = buffer.toByteArray();
                buffer.close();
                return bufferData;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bufferData;
    }
}
