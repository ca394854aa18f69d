/*
 * Queues an away-state report carrying a code, keyed by an int id through BaseTask, posted only
 * when a session exists.
 */
package app.commands;

public class IntCodeTask extends BaseTask {
    public final int code;
    public IntCodeTask(int code, int id, TaskContext context) {
        super(id, 1, context);
        this.code = code;
    }

    @Override
    protected boolean isReady() {
        if(context.session.getSession() != null) {
            // The controller supplies the timestamp and handles the response; this task is passed
            // as request data.
            context.rpc.postAwayState(id, code, context.data.getLastTimestamp(), context.data, this);
            return true;
        } else {
            return false;
        }
    }
}
