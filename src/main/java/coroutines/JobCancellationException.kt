package coroutines

import java.util.concurrent.CancellationException

/**
 * A [CancellationException] that keeps a reference to the [CoroutineJob] it was raised for.
 */
public class JobCancellationException(
    message: String,
    @JvmField @Transient public val job: CoroutineJob?
) : CancellationException(message) {

    constructor(message: String) : this(message, null)
}
