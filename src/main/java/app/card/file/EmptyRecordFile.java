/*
 * Describes a TAX/PC file identified by 'U','K' that has no record fields. Its only behaviour
 * beyond the base class is sending notifications to the registry's empty-record listeners.
 */
package app.card.file;

import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class EmptyRecordFile extends BaseFile implements BindingListener {
    public EmptyRecordFile() {
        super((byte) 'U', (byte) 'K', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.emptyRecordListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.emptyRecordListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // An empty array is returned for every length, so the file defines no fields.
        return new FieldSpec[0];
    }
}
