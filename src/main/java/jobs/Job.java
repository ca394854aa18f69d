package jobs;

import com.github.pires.obd.commands.ObdCommand;

/**
 * One OBD command queued for the ELM327 adapter, with its place in the queue and how it ended.
 */
public class Job {

    public enum JobStatus {
        NEW,
        RUNNING,
        FINISHED,
        EXECUTION_ERROR,
        BROKEN_PIPE,
        QUEUE_ERROR,
        NOT_SUPPORTED
    }

    private final ObdCommand command;
    private long sequence;
    private JobStatus status = JobStatus.NEW;

    public Job(ObdCommand command) {
        this.command = command;
    }

    public ObdCommand getCommand() {
        return command;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public JobStatus getStatus() {
        return status;
    }

    public void setStatus(JobStatus status) {
        this.status = status;
    }
}
