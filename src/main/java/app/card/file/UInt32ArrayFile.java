/*
 * Describes a TAX/PC file identified by 'B','H' whose record is a fixed array of unsigned 32-bit
 * counters. Notifications go to the registry's uint32-array listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2UInt32;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class UInt32ArrayFile extends BaseFile implements BindingListener {
    public UInt32ArrayFile() {
        super((byte) 'B', (byte) 'H', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.uint32ArrayListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.uint32ArrayListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        final FieldSpec<?>[] result;
        // 45 counters of 4 bytes give 180 bytes. The length is ignored, and each default is the
        // long 0L.
        result = new FieldSpec[45];
        for( int i = 0; i < result.length; i++ )
            result[i] = new FieldSpec<>(4, CT2UInt32, 0L);
        return result;
    }
}
