/*
 * Describes a TAX/PC file identified by 'A','I' that holds a single one-byte field defaulting to
 * 0. Notifications go to the registry's flag listeners.
 */
package app.card.file;

import static app.card.codec.FieldType.CT2Byte;
import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class FlagFile extends BaseFile implements BindingListener {
    public FlagFile() {
        super((byte) 'A', (byte) 'I', TAX, PC);
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.flagListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        return r.flagListeners.count() > 0;
    }

    @Override
    protected FieldSpec[] createFields(int length) {
        // The same one-byte layout is returned for every length, including zero.
        return new FieldSpec[] {
                new FieldSpec<>(1, CT2Byte, 0)
        };
    }
}
