package flow

import kotlinx.coroutines.flow.StateFlow

/**
 * A read-only stream a feature hands out: its current value, and every later value to collectors.
 */
typealias OutputFlow<T> = StateFlow<T>
