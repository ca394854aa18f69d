package app.dispatch;

import app.card.file.ActionUpdateConfig;

/**
 * Receives ActionUpdateConfig records with the source the dispatcher passes along.
 */
public interface ZeroArgHandlerA {
    void dispatch(final Object source, final ActionUpdateConfig payload);
}
