/*
 * Keeps up to maxPoolSize released instances in a fixed array used as a stack, so acquire returns
 * the most recently released one, or null when empty. release throws on an instance already held
 * (compared by identity) and returns false when full.
 */
package app.pool

open class ObjectPool<T : Any>(
        maxPoolSize: Int
) : Pool<T> {
    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
    }

    private val items: Array<Any?> = arrayOfNulls<Any>(maxPoolSize)
    private var size = 0

    private fun containsInstance(instance: T): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        if (containsInstance(instance)) {
            throw IllegalStateException("Already in the pool!")
        }
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        return false
    }

    override fun acquire(): T? {
        if (size > 0) {
            val lastItemIndex = size - 1
            @Suppress("UNCHECKED_CAST")
            val lastItem = items[lastItemIndex] as T
            // Clearing the slot drops the pool's reference to the handed-out instance.
            items[lastItemIndex] = null
            size--
            return lastItem
        }
        return null
    }
}
