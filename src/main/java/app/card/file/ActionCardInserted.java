/*
 * Defines the 'I','1' record in the TAX and PC groups as a fixed list of eleven field specs, tied
 * to componentK0 of the registry. bind passes the registry and this object to componentK0.handle,
 * and accepts is true only while componentK0.count() is above zero.
 */
package app.card.file;

import records.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ActionCardInserted extends BaseFile implements BindingListener {

    public ActionCardInserted() {
        super((byte) 'I', (byte) '1', FileGroup.TAX, FileGroup.PC);
    }

    @Override
    public void bind(TaxTypeRegistry reg) {
        reg.componentK0.handle(reg, this);
    }

    @Override
    public boolean accepts(TaxTypeRegistry reg) {
        return reg.componentK0.count() > 0;
    }

    /**
     * The offset argument is never read, so every call returns the same layout: three CT2Bool, one
     * byte, 11- and 17-wide fixed strings, a CT2UInt32, a CT2UInt16, a 9-wide string and two more
     * CT2UInt32. The first arguments add up to 55.
     */
    @Override
    protected FieldSpec[] buildFields(int offset) {
        return new FieldSpec[] {
                new FieldSpec<>(1, DataType.CT2Bool, false),
                new FieldSpec<>(1, DataType.CT2Bool, false),
                new FieldSpec<>(1, DataType.CT2Bool, false),
                new FieldSpec<>(1, DataType.CT2Byte, (byte) 0),
                new FieldSpec<>(11, DataType.CT2StringFixed, "           "),
                new FieldSpec<>(17, DataType.CT2StringFixed, "                 "),
                new FieldSpec<>(4, DataType.CT2UInt32, 0L),
                new FieldSpec<>(2, DataType.CT2UInt16, 0),
                new FieldSpec<>(9, DataType.CT2StringFixed, "         "),
                new FieldSpec<>(4, DataType.CT2UInt32, 0L),
                new FieldSpec<>(4, DataType.CT2UInt32, 0L)
        };
    }

}
