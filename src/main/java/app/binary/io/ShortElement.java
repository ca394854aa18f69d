/*
 * A 16-bit value tagged with type id 1.
 */
package app.binary.io;

import java.io.DataOutputStream;
import java.io.IOException;

public class ShortElement extends BinaryElement {
    public int value;

    public ShortElement(int value) {
        this.value = value;
    }

    @Override // app.binary.io.BinaryElement
    public int getTypeId() {
        return 1;
    }

    @Override // app.binary.io.BinaryElement
    public void write(DataOutputStream dataOut) throws IOException {
        super.write(dataOut);
        dataOut.writeShort(this.value);
    }
}
