/*
 * Describes a TAX/PC file identified by 'V','K' with a fixed five-field record: a byte, a flag, a
 * six-byte date, a flag and a byte, 10 bytes in all. Notifications go to the registry's date-flag
 * listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Bool;
import static app.card.codec.FieldType.CT2Byte;
import static app.card.codec.FieldType.CT2Date6ByteFormat;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

import java.util.GregorianCalendar;

public class DateFlagFile extends BaseFile implements BindingListener {

    public DateFlagFile() {
        super((byte) 'V', (byte) 'K', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.dateFlagListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.dateFlagListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // The length is ignored. The date default is a new GregorianCalendar, so it holds the time
        // at which the fields are created rather than a fixed value.
        return new FieldSpec[] {
                new FieldSpec<>(1, CT2Byte, 0),
                new FieldSpec<>(1, CT2Bool, false),
                new FieldSpec<>(6, CT2Date6ByteFormat, new GregorianCalendar()),
                new FieldSpec<>(1, CT2Bool, false),
                new FieldSpec<>(1, CT2Byte, 0)
        };
    }
}
