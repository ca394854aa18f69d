package ro

import java.util.Random

/**
 * One java.util.Random per thread, made on the thread's first get().
 */
internal class RandomThreadLocal : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
