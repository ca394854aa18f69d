package ho

import ro.RandomBase
import ro.ThreadLocalRandomProvider

/**
 * Makes the RandomBase behind RandomBase.Default: it draws from the calling thread's own Random.
 */
internal object RandomFactory {
    fun defaultRandom(): RandomBase = ProviderRandom(ThreadLocalRandomProvider())

    private class ProviderRandom(private val provider: ThreadLocalRandomProvider) : RandomBase() {
        override fun nextInt(): Int = provider.random().nextInt()
    }
}
