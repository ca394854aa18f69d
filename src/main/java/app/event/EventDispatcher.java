/*
 * Maps event names to action executors built from an event-action config, keeping only enabled
 * entries whose action lists this dispatcher's domain. Callers then check for an event with
 * hasEvent, or fire it with trigger, which hands the event name, data and result handler to the
 * matching executor.
 */
package app.event;

import com.cyridor.common.data.evact.EvAct;
import com.cyridor.common.data.evact.EvActAction;
import com.cyridor.common.data.evact.EvActConfig;
import com.cyridor.common.evact.executor.ActionExecutor;
import com.cyridor.common.evact.executor.ActionResultHandler;

import app.action.ActionExecutorRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventDispatcher {

    final Map<String, ActionExecutor> executors = new HashMap<>();
    final private String domain;
    final ActionExecutorRegistry factory;

    public EventDispatcher(String domain, ActionExecutorRegistry factory, EvActConfig config) {
        this.domain = domain;
        this.factory = factory;
        loadExecutors(config);
    }

    /**
     * Entries with a null domain list are skipped, and a later entry with the same event name
     * replaces an earlier one. Calling this again adds to the existing map without clearing it.
     */
    public void loadExecutors(EvActConfig config) {
        for(EvAct act : config.events) {
            if(!act.enabled) {
                continue;
            }
            EvActAction action = act.action;
            ArrayList<String> domains = action.domains;
            if(domains == null || !domains.contains(domain)) {
                continue;
            }
            // When the registry cannot resolve an action type it returns null, and that event is
            // left out, so hasEvent reports false for it.
            ActionExecutor executor = factory.findExecutor(action.type, action.data);
            if(executor != null) {
                executors.put(act.event_name, executor);
            }
        }
    }


    public boolean hasEvent(String event) {
        return executors.containsKey(event);
    }

    /**
     * Returns false for an unknown event; otherwise returns the executor's own result.
     */
    public boolean trigger(String event, String data, ActionResultHandler handler) {
        ActionExecutor executor = executors.get(event);
        if(executor != null) {
            return executor.trigger(event, data, handler);
        }
        return false;
    }


}
