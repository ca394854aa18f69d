/*
 * Describes a TAX/PC file identified by 'S','F' whose record is a text header, two text-formatted
 * dates and a long run of unsigned 32-bit counters. Notifications go to the registry's date-record
 * listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2DateTextFormat8_4;
import static app.card.codec.FieldType.CT2StringFixed;
import static app.card.codec.FieldType.CT2UInt32;
import static app.card.codec.FieldType.CT2UintString;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

import java.util.GregorianCalendar;

public class DateRecordFile extends BaseFile implements BindingListener {
    public DateRecordFile() {
        super((byte) 'S', (byte) 'F', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.dateRecordListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.dateRecordListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        final FieldSpec<?>[] result;

        // Header fields, two dates, then 90 unsigned 32-bit counters
        result = new FieldSpec[95];
        // Numeric text fields here default to the long 0L, not an int.
        result[0] = new FieldSpec<>(4, CT2UintString, 0L);
        result[1] = new FieldSpec<>(10, CT2StringFixed, "0000000000");
        result[2] = new FieldSpec<>(8, CT2UintString, 0L);
        // Each date defaults to a fresh GregorianCalendar, so it holds the time the fields were
        // built.
        result[3] = new FieldSpec<>(12, CT2DateTextFormat8_4, new GregorianCalendar());
        result[4] = new FieldSpec<>(12, CT2DateTextFormat8_4, new GregorianCalendar());
        // Indexes 5 to 94 give 90 counters of 4 bytes, 360 bytes. With the 4 + 10 + 8 + 12 + 12 =
        // 46 header bytes, the fields total 406 bytes whatever length is passed.
        for( int i = 5; i < result.length; i++ )
            result[i] = new FieldSpec<>(4, CT2UInt32, 0L);

        return result;
    }
}
