package coroutines

/**
 * State of a continuation holding its [result] together with an optional [cancelHandler],
 * [onCancellation] callback, [idempotentResume] token and [cancelCause].
 */
internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: ActionSubmitPin? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    /**
     * Cancelled exactly when a cancelCause is present.
     */
    val isCancelled: Boolean get() = cancelCause != null

    /**
     * cancelHandler runs before onCancellation. A null one is skipped.
     */
    fun invokeHandlers(cont: ActionReceiptPrinted<*>, cause: Throwable) {
        cancelHandler?.let { cont.callCancelHandler(it, cause) }
        onCancellation?.let { cont.callOnCancellation(it, cause) }
    }
}
