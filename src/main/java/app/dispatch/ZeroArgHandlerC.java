package app.dispatch;

import app.card.file.NullLayout;

/**
 * Receives NullLayout records with the source the dispatcher passes along.
 */
public interface ZeroArgHandlerC {
    void dispatch(final Object source, final NullLayout payload);
}
