/*
 * Defines the 'K','T' record in the TAX and PC groups as a single one-wide byte defaulting to
 * zero. bind hands the registry and this object to componentR.handle, and accepts is true only
 * when componentR.count() is positive.
 */
package app.card.file;

import records.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ActionDeclined extends BaseFile implements BindingListener {

    public ActionDeclined() {
        super((byte) 'K', (byte) 'T', FileGroup.TAX, FileGroup.PC);
    }

    @Override
    public void bind(TaxTypeRegistry reg) {
        reg.componentR.handle(reg, this);
    }

    @Override
    public boolean accepts(TaxTypeRegistry reg) {
        return reg.componentR.count() > 0;
    }

    @Override
    protected FieldSpec[] buildFields(int offset) {
        return new FieldSpec[] {
            new FieldSpec<>(1, DataType.CT2Byte, (byte) 0),
        };
    }

}
