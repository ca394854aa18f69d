/*
 * Queues a job rejection that needs only the job id, at priority 2, posted when a session exists.
 */
package app.commands;

public class LongOnlyTask extends LongIdTask {

    public LongOnlyTask(long id, TaskContext context) {

        super(id, 2, context);
    }


    @Override
    protected boolean isReady() {
        if(context.session.getSession() != null) {
            // Apart from the id, only the controller's last timestamp is sent.
            context.rpc.postRejectJob(id, context.data.getLastTimestamp(), context.data, this);
            return true;
        } else {
            return false;
        }
    }
}
