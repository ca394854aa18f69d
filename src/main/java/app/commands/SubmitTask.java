/*
 * Queues a full job update at priority 4, serializing the job to JSON when the task is posted, not
 * when it is queued.
 */
package app.commands;

import app.dispatch3.HailedJob;
import json.JsonException;

public class SubmitTask extends LongIdTask {

    public final HailedJob job;

    public SubmitTask(long id, HailedJob job, TaskContext context) {
        super(id, 4, context);
        this.job = job;
    }

    @Override
    protected boolean isReady() {
        if(context.session.getSession() != null) {
            try {
                // Because toJson runs here, any changes made to the job object after queuing and
                // before posting are included.
                context.rpc.postUpdateJob(job.toJson(), context.data, this);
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
