package analytics

/**
 * The card-reader SDK as set up from one [SdkConfig]: made once by [Holder.initialize], which
 * signs the SDK's auth in.
 */
internal class Auth2 private constructor(
    internal val config: SdkConfig,
    val auth: SdkAuth,
) {

    class Holder internal constructor() {
        @Volatile
        private var instance: Auth2? = null

        /**
         * The first call sets the SDK up; later calls return that same SDK and ignore [config].
         */
        @Synchronized
        fun initialize(config: SdkConfig): Auth2 =
            instance ?: Auth2(config, SdkAuth.initialize(config)).also { instance = it }

        fun get(): Auth2? = instance
    }

    companion object {
        @JvmField
        val HOLDER = Holder()
    }
}
