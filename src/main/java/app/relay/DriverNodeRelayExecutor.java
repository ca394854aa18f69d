/*
 * Forwards recognised button events to the dispatch server as EvActRelay posts, showing toasts for
 * progress and failure. trigger matches the action name against ButtonEvent names, ignoring case.
 * It copies only the expected parameters into the relay and posts it through DispatchApi, and the
 * asynchronous callback then reports success or failure to the result handler. Names that match no
 * ButtonEvent return false without calling the handler.
 */
package app.relay;

import java.io.IOException;
import android.widget.Toast;

import com.cyridor.common.data.evact.EvActRelay;
import com.cyridor.common.evact.executor.ActionResultHandler;
import com.cyridor.common.evact.executor.NodeRelayExecutor;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.callback.ResultCallback;
import app.serialize.CrashReporter;
import dispatch.DispatchApi;
import json.JsonObject2;

public class DriverNodeRelayExecutor extends NodeRelayExecutor {
    /**
     * Ties each event name to the string resources for its progress and failure toasts;
     * CALL_CLIENT is its one constant.
     */
    public static enum ButtonEvent {
        CALL_CLIENT("button_press:call_client", R.string.Forwarding_call_request, R.string.Failed_to_forward_call_request);
        private int callMessageRes;
        private String eventName;
        private int failureMessageRes;

        private ButtonEvent(String eventName, int callMessageRes, int failureMessageRes) {
            this.eventName = eventName;
            this.callMessageRes = callMessageRes;
            this.failureMessageRes = failureMessageRes;
        }

        public int getCallMessageRes() {
            return this.callMessageRes;
        }

        public int getFailureMessageRes() {
            return this.failureMessageRes;
        }

        public String getEventName() {
            return this.eventName;
        }
    }
    private DriverApp app;
    private DispatchApi dispatchClient;
    private Toast toast;

    /**
     * Package-private and declares IOException. ExecutorRegistrar's node_relay factory turns any
     * exception here into a null executor.
     */
    DriverNodeRelayExecutor(DriverApp app, String nodeId) throws IOException {
        super(nodeId);
        this.app = app;
        this.dispatchClient = new DispatchApi(app.getErrorToaster());
    }

    /**
     * Cancels any earlier toast first, so only the newest message from this executor stays on
     * screen.
     */
    public void showToast(int strId) {
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }
        this.toast = Toast.makeText(this.app, strId, Toast.LENGTH_SHORT);
        this.toast.show();
    }

    @Override
    public boolean trigger(final String name, String params, final ActionResultHandler result) {
        ButtonEvent[] values = ButtonEvent.values();
        for (ButtonEvent event : values) {
            if (event.getEventName().equalsIgnoreCase(name)) {
                final ButtonEvent finalEvent = event;

                EvActRelay relay = new EvActRelay();
                relay.domain = "driver_app";
                relay.event_name = name;
                try {
                    // Unparsable params throw here and land in the catch below, as does a missing
                    // expected parameter.
                    JsonObject2 paramsObj = new JsonObject2(params);
                    JsonObject2 filteredParamsObj = new JsonObject2();
                    // Keeps only the expected keys: if the expected list were a, params
                    // {"a":1,"b":2} would become {"a":1}. A key whose opt returns null aborts the
                    // relay.
                    for (String param : this.getExpectedParams(name)) {
                        Object value = paramsObj.opt(param);
                        if (value == null) {
                            throw new Exception("Expected parameter wasn't there.");
                        }
                        filteredParamsObj.put(param, value);
                    }
                    relay.params = filteredParamsObj.toString();
                    this.dispatchClient.postEvActRelay(relay, new ResultCallback() {
                        @Override
                        public void onSuccess(String tag, Object results, JsonObject2 jsonRaw) {
                            result.onDone(name, DriverNodeRelayExecutor.this.getType(), true, null);
                        }

                        @Override
                        public int mapError(String tag, Object results, int error) {
                            DriverNodeRelayExecutor.this.showToast(finalEvent.getFailureMessageRes());
                            result.onFailure(new Exception("Error " + error));
                            return 0;
                        }
                    });
                    // Shown after the post is handed off. A later failure toast cancels it through
                    // showToast.
                    this.showToast(finalEvent.getCallMessageRes());
                } catch (Exception ex) {
                    CrashReporter.logError("Failed to doPostEvActRelay.", ex);
                    ex.printStackTrace();
                    this.showToast(finalEvent.getFailureMessageRes());
                    result.onFailure(ex);
                    return false;
                }
                // Returns true once the name is recognised and the post has been handed off.
                return true;
            }
        }
        return false;
    }
}
