/*
 * Provides a single shared built-ins instance with its own lock-based storage manager, marked as
 * fallback and reporting the FALLBACK fragment kind.
 */
package builtins

import core.AbstractBuiltIns
import fragments.BuiltInsPackageFragment
import storage.LockBasedStorageManager

internal class FallbackBuiltIns private constructor(): AbstractBuiltIns(LockBasedStorageManager("FallbackBuiltIns")) {
    init {
        setFallback(true)
    }

    override fun getBuiltInsKind(): BuiltInsPackageFragment.Kind = BuiltInsPackageFragment.Kind.FALLBACK

    companion object {
        /**
         * This is created with the companion, and the private constructor keeps any other instance
         * from being made.
         */
        val instance: AbstractBuiltIns = FallbackBuiltIns()
    }
}
