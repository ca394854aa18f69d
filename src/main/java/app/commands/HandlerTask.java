/*
 * Queues a job-state report carrying a code for a job id, at priority 1, posted once a session is
 * available.
 */
package app.commands;

import app.callback.ErrorListener;

public class HandlerTask extends LongIdTask {

    public final int code;
    public final ErrorListener handler;

    public HandlerTask(int code, ErrorListener handler, long id, TaskContext context) {
        super(id, 1, context);
        this.code = code;
        this.handler = handler;
    }

    @Override
    protected boolean isReady() {
        if(context.session.getSession() != null) {
            // The controller's last timestamp is sent with the state, and the controller is also
            // the response handler, with this task as request data.
            context.rpc.postJobState(id, code, context.data.getLastTimestamp(), context.data, this);
            return true;
        } else {
            return false;
        }
    }
}
