/*
 * Maps action names to factories that build an executor for a given argument. Looking up an
 * unregistered name returns null, and registering a name again replaces its earlier factory.
 */
package app.action;

import com.cyridor.common.evact.executor.ActionExecutor;

import java.util.HashMap;

public class ActionExecutorRegistry {
    public interface ExecutorFactory {
        ActionExecutor create(String argument);
    }

    HashMap<String, ExecutorFactory> executors = new HashMap<>();

    public void registerFactory(String action, ExecutorFactory factory) {
        executors.put(action, factory);
    }

    public ActionExecutor findExecutor(String action, String arg) {
        ExecutorFactory factory = executors.get(action);
        if (factory != null) {
            return factory.create(arg);
        }
        return null;
    }
}
