package app.dispatch;

import app.card.file.StandardTaxFile;

/**
 * Receives StandardTaxFile records with the source the dispatcher passes along.
 */
public interface ZeroArgHandlerB {
    void dispatch(final Object source, final StandardTaxFile payload);
}
