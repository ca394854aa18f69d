/*
 * Describes a TAX/PC file identified by the bytes 'W','P' whose record is a single byte-array
 * field. Notifications go to the registry's binary-block listeners, and hasListeners reports
 * whether any are registered.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2ByteArray;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class BinaryBlockFile extends BaseFile implements BindingListener {
    public BinaryBlockFile() {
        super((byte) 'W', (byte) 'P', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.binaryBlockListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.binaryBlockListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // The length argument is ignored. The one field takes the numeric arguments 0, 0 and 512
        // and starts as an empty byte array.
        return new FieldSpec[] {
                new FieldSpec<>(0, 0, 512, CT2ByteArray, new byte[0])
        };
    }
}
