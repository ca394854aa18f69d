/*
 * Describes a TAX/PC file identified by 'G','G' with a fixed thirteen-field record. The fields mix
 * single bytes, a UInt16, two Int32 values and an Int16. Notifications go to the registry's mixed
 * listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.codec.FieldType.CT2Int16;
import static app.card.codec.FieldType.CT2Int32;
import static app.card.codec.FieldType.CT2UInt16;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class MixedFile extends BaseFile implements BindingListener {
    public MixedFile() {
        super((byte) 'G', (byte) 'G', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.mixedListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.mixedListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // The length is ignored and every default is the int 0. In declaration order the sizes are
        // five bytes, a 2-byte UInt16, two 4-byte Int32s, a byte, a 2-byte Int16 and three bytes,
        // 21 bytes in total. Reordering entries changes which position each type occupies.
        return new FieldSpec[] {
                new FieldSpec<>(CT2Byte, 1, 0),
                new FieldSpec<>(CT2Byte, 1, 0),
                new FieldSpec<>(CT2Byte, 1, 0),
                new FieldSpec<>(CT2Byte, 1, 0),
                new FieldSpec<>(CT2Byte, 1, 0),
                new FieldSpec<>(CT2UInt16, 2, 0),
                new FieldSpec<>(CT2Int32, 4, 0),
                new FieldSpec<>(CT2Int32, 4, 0),
                new FieldSpec<>(CT2Byte, 1, 0),
                new FieldSpec<>(CT2Int16, 2, 0),
                new FieldSpec<>(CT2Byte, 1, 0),
                new FieldSpec<>(CT2Byte, 1, 0),
                new FieldSpec<>(CT2Byte, 1, 0)
        };
    }
}
