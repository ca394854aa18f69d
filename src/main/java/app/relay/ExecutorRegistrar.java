/*
 * Builds the registry of action executor factories and the driver_app EventDispatcher that draws
 * on it. register adds a node_relay factory that makes DriverNodeRelayExecutor. It also adds a
 * bluetooth_relay factory that completes a JSON config, maps it with Jackson to RelayConfig and
 * makes BluetoothRelayExecutor. Both factories return null when construction fails, and
 * NO_OP_HANDLER ignores every result.
 */
package app.relay;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyridor.common.data.evact.EvActConfig;
import com.cyridor.common.evact.executor.ActionExecutor;
import com.cyridor.common.evact.executor.ActionResultHandler;
import com.cyridor.driver.app.DriverApp;

import app.action.ActionExecutorRegistry;
import app.event.EventDispatcher;
import json.JsonException;
import json.JsonObject2;

import java.io.IOException;

public class ExecutorRegistrar {

    /**
     * Ignores both callbacks, for callers that need a handler but not the outcome.
     */
    public static final ActionResultHandler NO_OP_HANDLER = new ActionResultHandler() {
        @Override
        public void onDone(String actionId, String type, boolean result, Object extraInfo) { }

        @Override
        public void onFailure(Throwable t) { }
    };
    final ActionExecutorRegistry registry;

    public ExecutorRegistrar() {
        super();
        this.registry = new ActionExecutorRegistry();
    }

    /**
     * Every dispatcher shares this one registry, so the factories it finds are those registered on
     * this instance.
     */
    public EventDispatcher createDispatcher(EvActConfig config) {
        return new EventDispatcher("driver_app", this.registry, config);
    }

    /**
     * Both factories capture app for the executors they create.
     */
    public void register(final DriverApp app) {
        this.registry.registerFactory("node_relay", new ActionExecutorRegistry.ExecutorFactory() {
            @Override
            public ActionExecutor create(String nodeName) {
                // Any exception, including the declared IOException, is printed and yields null.
                try {
                    return new DriverNodeRelayExecutor(app, nodeName);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
        this.registry.registerFactory("bluetooth_relay", new ActionExecutorRegistry.ExecutorFactory() {
            @Override
            public ActionExecutor create(String config) {
                try {
                    // Fill in default serial UUIDs where the config leaves them out
                    JsonObject2 rawConfig = new JsonObject2(config);
                    // A missing serial object starts empty, and only absent keys get defaults:
                    // {"serial":{"tx":"abcd"}} keeps tx as abcd and gains classic, serial ffe0 and
                    // rx ffe2.
                    JsonObject2 serialObj = rawConfig.optJsonObject("serial");
                    if (serialObj == null) {
                        serialObj = new JsonObject2();
                    }
                    if (!serialObj.has("classic")) {
                        serialObj.put("classic", "00001101-0000-1000-8000-00805f9b34fb");
                    }
                    if (!serialObj.has("serial")) {
                        serialObj.put("serial", "ffe0");
                    }
                    if (!serialObj.has("tx")) {
                        serialObj.put("tx", "ffe1");
                    }
                    if (!serialObj.has("rx")) {
                        serialObj.put("rx", "ffe2");
                    }
                    rawConfig.put("serial", serialObj);
                    // Re-serialising the completed object lets Jackson build RelayConfig through
                    // its JsonCreator constructor, which expands the short UUIDs.
                    RelayConfig relayConfig = new ObjectMapper().readValue(rawConfig.toString(), RelayConfig.class);
                    return new BluetoothRelayExecutor(app, relayConfig);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                // Reached on any IOException or JsonException. Like the node_relay factory, a
                // config failure is logged and yields null instead of an executor.
                return null;
            }
        });
    }
}
