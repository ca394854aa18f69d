/*
 * Runs each of ObjectPool's release and acquire calls under one private lock, so one thread's
 * check-and-push or pop never interleaves with another's.
 */
package app.pool

open class SynchronizedObjectPool<T : Any>(
        maxPoolSize: Int
) : ObjectPool<T>(maxPoolSize) {

    private val lock = Any()

    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}
