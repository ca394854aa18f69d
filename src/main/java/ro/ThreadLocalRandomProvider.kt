/*
 * Supplies Random instances through one RandomThreadLocal held by this provider.
 */
package ro

import java.util.Random

internal class ThreadLocalRandomProvider : RandomProvider() {
    private val threadLocal = RandomThreadLocal()
    override fun random(): Random = threadLocal.get()
}
