package coroutines

/**
 * Job that starts active, attaches to the given parent and can be completed explicitly.
 */
open class JobImpl(parent:CoroutineJob?):JobSupport(active = true), CompletableJob{

    /**
     * Must stay above parentHandles, because initializers run in declaration order and the parent
     * should be attached before state is read.
     */
    init {
        initParentJob(parent)
    }


    // True if some job up the parent chain reports isParentHandled().
    private val parentHandles = computeParentHandles()

    /**
     * Walks up the chain and stops with false at the first state that is not a NodeLink.
     */
    private fun computeParentHandles():Boolean {
        val parent = state

        if (parent is NodeLink) {
            var node: JobSupport? = parent.list()
            while (node != null) {
                if (node.isParentHandled()) return true
                val s = node.state
                node = if (s is NodeLink) s.list() else {
                    return false
                }
            }
        }

        return false
    }

    /**
     * Completes with Unit as the result.
     */
    override fun complete(): Boolean = tryMakeCompleting(Unit)

    override fun isParentHandled(): Boolean = parentHandles

    override fun isScopedCompletion(): Boolean = true
}
