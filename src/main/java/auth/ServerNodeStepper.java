/*
 * Holds an ordered list of server nodes for one company and walks through them, reporting every
 * state change synchronously to its listener. loadConfig builds the list from a configuration JSON
 * and starts at the first node. advance then moves forward until the list runs out. token and
 * fromCache record how the configuration was obtained, for the listener to read.
 */
package auth;

import dispatch.ServerRegistry;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;

public class ServerNodeStepper {
    public enum StepperState {
        UPDATING,
        READY,
        FAILED,
        EXHAUSTED
    }

    public interface StepperListener {
        void onStateChanged();
    }

    public final StepperListener listener;
    public final String company;
    public ServerRegistry.Server[] nodes;
    public int index;
    public StepperState state;
    public boolean fromCache;
    public String token;

    public ServerNodeStepper(StepperListener listener, String company) {
        this.listener = listener;
        this.company = company;
        this.state = StepperState.UPDATING;
    }

    /**
     * Requires that nodes are loaded and index is in range; the array access throws otherwise.
     */
    public ServerRegistry.Server currentNode() {
        return nodes[index];
    }

    /**
     * Example with two nodes: index goes from -1 to 0 (READY), from 0 to 1 (READY), then from 1 to
     * 2 (EXHAUSTED). Each step first reports UPDATING, so the listener is called twice per step.
     */
    public void advance() {
        if (index >= 0) AuthManager.log.info("Stepping to next server node...");
        setState(StepperState.UPDATING);
        index++;
        if (nodes == null || index >= nodes.length) setState(StepperState.EXHAUSTED);
        else setState(StepperState.READY);
    }

    public void markNodeResult() {
        if (currentNode().status == 1) setState(StepperState.READY);
        else setState(StepperState.FAILED);
    }

    public void setState(StepperState newState) {
        this.state = newState;
        listener.onStateChanged();
    }

    public void loadConfig(JsonObject2 data, boolean fromCache) {
        try {
            this.fromCache = fromCache;
            this.token = data.optString("token", null);
            // domain is required. Without it the exception is printed, the node list is cleared and
            // FAILED is reported.
            String domain = data.getString("domain");
            JsonArray altDomains = data.optJsonArray("alt_domains");

            // Starting at -1 makes the advance below land on node 0 and skips the stepping log
            // line for that first move.
            index = -1;
            ArrayList<ServerRegistry.Server> serverList = new ArrayList<ServerRegistry.Server>();

            // The domain always comes first, with https; alternate domains follow in array order.
            serverList.add(new ServerRegistry.Server("https", domain));

            for (int x = 0; altDomains != null && x < altDomains.length(); x++) {
                serverList.add(new ServerRegistry.Server(altDomains.getString(x)));
            }

            ServerRegistry.Server[] temp = new ServerRegistry.Server[serverList.size()];
            serverList.toArray(temp);
            nodes = temp;

            advance();
        } catch (JsonException je) {
            je.printStackTrace();
            nodes = null;
            setState(StepperState.FAILED);
        }
    }

    /**
     * Returns true only on the first call after a cached load, so the caller's cache-specific path
     * runs at most once.
     */
    public boolean consumeFromCache() {
        if (fromCache) {
            fromCache = false;
            return true;
        }
        return false;
    }
}
