package com.cyridor.common.evact.executor;

/**
 * Receives the outcome of an action run by an ActionExecutor.
 */
public interface ActionResultHandler {
    void onDone(String actionId, String type, boolean result, Object extraInfo);

    void onFailure(Throwable t);
}
