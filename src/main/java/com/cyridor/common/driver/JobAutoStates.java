/*
 * Per-state settings (radius, tries, countdown, delay) keyed by state name, plus a flag that stops
 * the driver aborting a countdown.
 */
package com.cyridor.common.driver;

import java.util.HashMap;

public class JobAutoStates {
    public static class AutoState
    {
        public int radius;
        public int tries;
        public int countdown;
        public int delay;
    }

    public HashMap<String,AutoState> states=new HashMap<>();

    /** The company does not let the driver abort an automatic state countdown. */
    public boolean abort_disabled=false;

    /**
     * JsonIgnore keeps Jackson from also emitting this getter as an "abortDisabled" property next
     * to abort_disabled.
     */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean isAbortDisabled()
    {
        return abort_disabled;
    }

    /**
     * Builds a fresh object on each call, so callers may change it freely. "wait" gets radius 250,
     * 1 try, countdown 10, delay 7; "pob" gets 350, 1, 15, 10. abort_disabled stays false.
     */
    public static JobAutoStates getDefault()
    {
        JobAutoStates js=new JobAutoStates();
        AutoState wait=new AutoState();
        wait.radius=250;
        wait.tries=1;
        wait.countdown=10;
        wait.delay=7;

        AutoState pob=new AutoState();
        pob.radius=350;
        pob.tries=1;
        pob.countdown=15;
        pob.delay=10;

        js.states.put("wait",wait);
        js.states.put("pob",pob);
        return js;
    }
}
