/*
 * Describes a TAX/PC file identified by 'Q','1' that holds a single one-byte field defaulting to
 * 0x00. Notifications go to the registry's single-byte listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class SingleByteFile extends BaseFile implements BindingListener {
    public SingleByteFile() {
        super((byte) 'Q', (byte) '1', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.singleByteListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.singleByteListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // The same one-field layout is returned for every length, including zero.
        return new FieldSpec[] {
                new FieldSpec<>(1, CT2Byte, (byte)0x00)
        };
    }
}
