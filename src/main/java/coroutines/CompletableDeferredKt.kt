package coroutines

// --------------- factory functions ---------------

public fun <T> CompletableDeferred(parent: CoroutineJob? = null): ActionRequestPin<T> = CompletableDeferredImpl<T>(parent)
