/*
 * Top-level factories for activation status values: each public function forwards to a private
 * create helper, which builds or returns the matching ActivationState.Status variant. Callers
 * therefore never touch the nested status types directly.
 */
package qrc.activation

fun loading(): ActivationState.Status.Loading = createLoading()

public fun idle(): ActivationState.Status.Idle = createIdle()

/**
 * Available is the only variant built from an argument, so each call constructs a new value
 * carrying the given enabled flag.
 */
public fun available(enabled: Boolean): ActivationState.Status.Available = createAvailable(enabled)

public fun blocked(): ActivationState.Status.Blocked = createBlocked()

public fun notStarted(): ActivationState.Status.NotStarted = createNotStarted()

/**
 * The declared return type is the general Status, not the Failed variant, so callers must check
 * the type before reading the reason back.
 */
public fun failed(reason: FailureReason2): ActivationState.Status = createFailed(reason)

/**
 * Returns the same NotStarted value as notStarted(), so the two calls are interchangeable.
 */
public fun initial(): ActivationState.Status.NotStarted = createInitial()

private fun createAvailable(enabled: Boolean): ActivationState.Status.Available {
    return ActivationState.Status.Available(enabled)
}

private fun createBlocked(): ActivationState.Status.Blocked {
    return ActivationState.Status.Blocked
}

private fun createFailed(reason: FailureReason2): ActivationState.Status {
    return ActivationState.Status.Failed(reason)
}

private fun createNotStarted(): ActivationState.Status.NotStarted {
    return ActivationState.Status.NotStarted
}

private fun createLoading(): ActivationState.Status.Loading {
    return ActivationState.Status.Loading
}

private fun createInitial(): ActivationState.Status.NotStarted {
    return ActivationState.Status.NotStarted
}

private fun createIdle(): ActivationState.Status.Idle {
    return ActivationState.Status.Idle
}
