/*
 * Base for queue items keyed by a long job id; it passes its priority and a fixed 1 to QueueItem
 * and holds the TaskContext.
 */
package app.commands;

import app.command.TaskQueue;

public abstract class LongIdTask extends TaskQueue.QueueItem {
    public final long id;
    public final TaskContext context;

    public LongIdTask(long id, int priority, TaskContext context) {
        super(priority, 1);
        this.id = id;
        this.context = context;
    }
}
