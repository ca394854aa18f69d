/*
 * Defines the 'V','3' record in the TAX and PC groups as three one-wide bytes defaulting to zero,
 * the same on every call because offset is unused. bind gives the registry and this object to
 * componentI0.handle, and accepts is true only while componentI0.count() is positive.
 */
package app.card.file;

import records.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ActionUnrecognized extends BaseFile implements BindingListener {

    public ActionUnrecognized() {
        super((byte) 'V', (byte) '3', FileGroup.TAX, FileGroup.PC);
    }

    @Override
    public void bind(TaxTypeRegistry reg) {
        reg.componentI0.handle(reg, this);
    }

    @Override
    public boolean accepts(TaxTypeRegistry reg) {
        return reg.componentI0.count() > 0;
    }

    @Override
    protected FieldSpec[] buildFields(int offset) {
        return new FieldSpec[] {
                new FieldSpec<>(1, DataType.CT2Byte, (byte) 0),
                new FieldSpec<>(1, DataType.CT2Byte, (byte) 0),
                new FieldSpec<>(1, DataType.CT2Byte, (byte) 0)
        };
    }

}
