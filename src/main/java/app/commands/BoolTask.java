/*
 * Queues a request that turns job clearing on or off for a job id, at priority 5, posted once a
 * session exists.
 */
package app.commands;

public class BoolTask extends LongIdTask {
    public final boolean enabled;

    public BoolTask(boolean enabled, long id, TaskContext context) {
        super(id, 5, context);
        this.enabled = enabled;
    }

    @Override
    protected boolean isReady() {
        // The return value reports whether the request was posted: false while there is no
        // session, true once it has been sent.
        if(context.session.getSession() != null) {
            context.rpc.postSetJobClearing(id, enabled, context.data.getLastTimestamp(), context.data, this);
            return true;
        } else {
            return false;
        }
    }
}
