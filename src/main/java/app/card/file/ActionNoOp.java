/*
 * Reuses ActionShowError with code "I3", binding through componentP0 and accepting only while
 * componentP0.count() is above zero.
 */
package app.card.file;

import tax.forms.TaxTypeRegistry;

public class ActionNoOp extends ActionShowError {

    public ActionNoOp() {
        super("I3");
    }

    @Override
    public void bind(TaxTypeRegistry reg) {
        reg.componentP0.handle(reg, this);
    }

    @Override
    public boolean accepts(TaxTypeRegistry reg) {
        return reg.componentP0.count() > 0;
    }

}
