/*
 * Tagged binary values: write emits a one-byte type id, then each subclass appends its payload.
 */
package app.binary.io;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BinaryElement {
    public abstract int getTypeId();

    public void write(DataOutputStream dataOut) throws IOException {
        dataOut.writeByte(getTypeId());
    }
}
