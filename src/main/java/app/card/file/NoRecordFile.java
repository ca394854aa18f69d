/*
 * Describes a TAX/PC file identified by 'B','B' that has no record fields. Its only behaviour
 * beyond the base class is sending notifications to the registry's no-record listeners.
 */
package app.card.file;

import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class NoRecordFile extends BaseFile implements BindingListener {
    public NoRecordFile() {
        super((byte) 'B', (byte) 'B', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.noRecordListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.noRecordListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // An empty array is returned for every length, so the file defines no fields.
        return new FieldSpec[0];
    }
}
