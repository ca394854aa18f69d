/*
 * Describes a TAX/PC file identified by 'X','E' that holds one single-byte field defaulting to 0.
 * Notifications go to the registry's byte-counter listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ByteCounterFile extends BaseFile implements BindingListener {

    public ByteCounterFile() {
        super((byte) 'X', (byte) 'E', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.byteCounterListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.byteCounterListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // Uses the FieldSpec constructor that takes the type first, then the size 1. The same
        // layout is returned for every length.
        return new FieldSpec[] {
                new FieldSpec<>(CT2Byte, 1, 0)
        };
    }
}
