/*
 * Defines the 'I','S' record in the TAX and PC groups, bound and accepted through componentL0, as
 * a fixed six-spec layout whose first arguments total 44.
 */
package app.card.file;

import records.BaseFile;
import layout.FieldSpec;
import layout.FileGroup;
import types.DataType;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

public class ActionUpdateConfig extends BaseFile implements BindingListener {


    public ActionUpdateConfig() {
        super((byte) 'I', (byte) 'S', FileGroup.TAX, FileGroup.PC);
    }

    @Override
    public void bind(TaxTypeRegistry reg) {
        reg.componentL0.handle(reg, this);
    }

    @Override
    public boolean accepts(TaxTypeRegistry reg) {
        return reg.componentL0.count() > 0;
    }

    /**
     * These six specs repeat, in order, fields four to nine of ActionCardInserted: a byte, 11- and
     * 17-wide strings, a CT2UInt32, a CT2UInt16 and a 9-wide string. Each string default has as
     * many spaces as its first argument.
     */
    @Override
    protected FieldSpec[] buildFields(int offset) {
        return new FieldSpec[] {
                new FieldSpec<>(1, DataType.CT2Byte, (byte) 0),
                new FieldSpec<>(11, DataType.CT2StringFixed, "           "),
                new FieldSpec<>(17, DataType.CT2StringFixed, "                 "),
                new FieldSpec<>(4, DataType.CT2UInt32, 0L),
                new FieldSpec<>(2, DataType.CT2UInt16, 0),
                new FieldSpec<>(9, DataType.CT2StringFixed, "         "),
        };
    }

}
