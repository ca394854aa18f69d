/*
 * Describes a TAX/PC file identified by 'D','Y' with three fields: a byte, a six-byte array and a
 * byte. Notifications go to the registry's three-record listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.codec.FieldType.CT2ByteArray;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ThreeRecordFile extends BaseFile implements BindingListener {
    public ThreeRecordFile() {
        super((byte) 'D', (byte) 'Y', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.threeRecordListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.threeRecordListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // The fields total 1 + 6 + 1 = 8 bytes for any length. The middle default is a zero-filled
        // 6-byte array.
        return new FieldSpec[] {
                new FieldSpec<>(1, CT2Byte, (byte)0),
                new FieldSpec<>(6, CT2ByteArray, new byte[6]),
                new FieldSpec<>(1, CT2Byte, (byte)0)
        };
    }
}
