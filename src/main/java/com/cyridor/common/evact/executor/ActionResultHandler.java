package com.cyridor.common.evact.executor;

/**
 * Receives the outcome of an event action: onDone once the action has run, onFailure when it
 * could not be carried out.
 */
public interface ActionResultHandler {
    void onDone(String eventName, String type, boolean success, Object result);

    void onFailure(Throwable error);
}
