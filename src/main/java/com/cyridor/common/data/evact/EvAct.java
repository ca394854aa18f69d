package com.cyridor.common.data.evact;

/**
 * Binds an event name to the action run when it fires.
 */
public class EvAct {
    public String event_name = "";
    public boolean enabled = true;
    public EvActAction action = new EvActAction();
}
