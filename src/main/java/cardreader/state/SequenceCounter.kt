/*
 * Backs the Sequence overrides with one AtomicInteger, so threads sharing a counter update it
 * without locks.
 */
package cardreader.state

import java.util.concurrent.atomic.AtomicInteger

/**
 * A thread-safe Sequence starting at [initialValue].
 */
internal class SequenceCounter(initialValue: Int) : Sequence {
    private val value = AtomicInteger(initialValue)

    override fun compareAndSet(expectedValue: Int, newValue: Int): Boolean = value.compareAndSet(expectedValue, newValue)

    /**
     * Overflow wraps: incrementing Int.MAX_VALUE gives Int.MIN_VALUE.
     */
    override fun incrementAndGet(): Int = value.incrementAndGet()
}
