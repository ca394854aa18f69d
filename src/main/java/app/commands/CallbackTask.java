/*
 * Sends a job update like SubmitTask, but first hands each success or error to a callback supplied
 * by the caller and then to the job controller.
 */
package app.commands;

import app.callback.ResultCallback;
import app.dispatch3.HailedJob;
import json.JsonException;
import json.JsonObject2;

public class CallbackTask extends SubmitTask {

    private final ResultCallback callback;

    public CallbackTask(long id, HailedJob job, TaskContext context, ResultCallback callback) {
        super(id, job, context);
        this.callback = callback;
    }

    @Override
    protected boolean isReady() {
        if(context.session.getSession() != null) {
            try {
                // The wrapper calls the caller's callback first and then the controller, passing
                // this task as the request data so the controller sees the queued item.
                context.rpc.postUpdateJob(job.toJson(), new ResultCallback() {
                    @Override
                    public int mapError(String method, Object data, int code) {
                        callback.mapError(method, data, code);
                        // The error mapping returned to the RPC layer is the controller's;
                        // whatever the caller's mapError returns is ignored.
                        return context.data.mapError(method, CallbackTask.this, code);
                    }

                    @Override
                    public void onSuccess(String method, Object data, JsonObject2 response) {
                        callback.onSuccess(method, data, response);
                        context.data.onSuccess(method, CallbackTask.this, response);
                    }
                }, this);
                return true;
            } catch (JsonException ex) {
                ex.printStackTrace();
                return false;
            }

        } else {
            return false;
        }
    }
}
