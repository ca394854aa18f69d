package app.card.file;

import static app.card.core.FileDomain.PC;
import static app.card.core.FileDomain.TAX;

import app.card.core.BaseFile;
import app.card.core.FieldSpec;
import tax.forms.BindingListener;
import tax.forms.TaxTypeRegistry;

/**
 * A bodiless action file from the tax unit, named by a two-character code (its id bytes). It is
 * offered to the registry's componentI0 list unless a subclass routes it elsewhere.
 */
public class ActionShowError extends BaseFile implements BindingListener {

    public ActionShowError(String code) {
        super((byte) code.charAt(0), (byte) code.charAt(1), TAX, PC);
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
    protected FieldSpec[] createFields(int length) {
        return new FieldSpec[0];
    }
}
