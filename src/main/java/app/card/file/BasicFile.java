/*
 * Builds on ActionShowError with the fixed argument "I5" and sends notifications to the registry's
 * basic listeners.
 */
package app.card.file;

import tax.forms.TaxTypeRegistry;

public class BasicFile extends ActionShowError {

    public BasicFile() {
        super("I5");
    }

    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.basicListeners.fire(r, this);
    }

    @Override
    public boolean hasListeners(TaxTypeRegistry r) {
        // True only when at least one basic listener is registered.
        return r.basicListeners.count() > 0;
    }
}
