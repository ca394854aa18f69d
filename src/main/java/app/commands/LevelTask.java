/*
 * Queues a cancellation of a job at the given level, at priority 3, posted once a session exists.
 */
package app.commands;

public class LevelTask extends LongIdTask {


    int level;

    public LevelTask(long id, int level, TaskContext context) {
        super(id, 3, context);
        this.level = level;
    }

    @Override
    protected boolean isReady() {
        if(context.session.getSession() != null) {
            // The third argument is always true for cancellations made through this task.
            context.rpc.postCancelJob(id, level, true, context.data.getLastTimestamp(), context.data, this);
            return true;
        } else {
            return false;
        }
    }
}
