package com.cyridor.common.evact.executor;

import java.util.Collection;

/**
 * Runs the action bound to an event.
 */
public interface ActionExecutor {
    Collection<String> getExpectedParams(String routing);

    String getType();

    /**
     * Returns false when the event is not handled here.
     */
    boolean trigger(String name, String params, ActionResultHandler result);
}
