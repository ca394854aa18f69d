package com.cyridor.common.data.evact;

import java.util.ArrayList;

/**
 * The event/action bindings the server sends for a session.
 */
public class EvActConfig {
    public ArrayList<EvAct> events = new ArrayList<>();
}
