/*
 * Callback receiving a PrinterError event together with its source reference.
 */
package app.dispatch;

import app.printer.errors.PrinterError;

public interface StateListenerB {
    void dispatch(final Object sourceRef, final PrinterError eventObj);
}
