/*
 * Writable extras map seeded with a copy of another extras object's entries; later sets on either
 * one do not affect the other.
 */
package viewmodel.initializer

import viewmodel.initializer.CreationExtras.CreationExtrasKey
import viewmodel.initializer.CreationExtras.EmptyCreationExtras

class MutableCreationExtras(
    initialExtras: CreationExtras = EmptyCreationExtras,
) : CreationExtras() {

    operator fun <T> set(key: CreationExtrasKey<T>, value: T) {
        extras[key] = value
    }

    override fun <T> get(key: CreationExtrasKey<T>): T? {
        return extras[key] as? T
    }

    init {
        extras.putAll(initialExtras.extras)
    }
}
