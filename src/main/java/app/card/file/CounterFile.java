/*
 * Describes a TAX/PC file identified by 'T','C' whose record is one byte followed by unsigned
 * 16-bit counters. The number of counters depends on the record length passed to createFields.
 * Notifications go to the registry's counter listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.codec.FieldType.CT2UInt16;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class CounterFile extends BaseFile implements BindingListener {
    public CounterFile() {
        super((byte) 'T', (byte) 'C', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.counterListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.counterListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // Lengths of 17 or less get eight UInt16 fields after the byte, 1 + 8×2 = 17 bytes. Any
        // longer length, e.g. 19, gets nine, 1 + 9×2 = 19 bytes. Zero or negative lengths also
        // take the shorter layout. Both arrays must keep the leading byte field first, since the
        // two layouts differ only by the extra counter at the end.
        return length <= 17
                ? new FieldSpec[] {
                new FieldSpec<>(1, CT2Byte, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0)
        }
                : new FieldSpec[] {
                new FieldSpec<>(1, CT2Byte, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
                new FieldSpec<>(2, CT2UInt16, 0),
        };
    }
}
