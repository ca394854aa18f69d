package coroutines

/**
 * Adds explicit completion to CoroutineJob. JobImpl.complete is one implementation.
 */
public interface CompletableJob: CoroutineJob {
    /**
     * Completes this job.
     */
    public fun complete(): Boolean
}
