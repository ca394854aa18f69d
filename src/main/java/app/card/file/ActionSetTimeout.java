/*
 * Makes notification send the PrinterReady device state to the registry's device-state listeners
 * instead of passing this object.
 */
package app.card.file;

import static app.card.state.DeviceState.PrinterReady;

import tax.forms.TaxTypeRegistry;

public class ActionSetTimeout extends ActionAbort {
    @Override
    public void notifyListeners(TaxTypeRegistry r) {
        r.deviceStateListeners.fire(r, PrinterReady);
    }
}
