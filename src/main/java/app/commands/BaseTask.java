/*
 * Base for queue items keyed by an int id; it passes its priority and a fixed 2 to QueueItem and
 * holds the shared TaskContext.
 */
package app.commands;

import app.command.TaskQueue;

public abstract class BaseTask extends TaskQueue.QueueItem {

    public final int id;
    public final TaskContext context;

    public BaseTask(int id, int priority, TaskContext context) {
        super(priority, 2);
        this.id = id;
        this.context = context;
    }
}
