/*
 * Key-typed map of extra values; the empty variant answers null for every key and ignores its map.
 */
package viewmodel.initializer

abstract class CreationExtras {
    val extras: MutableMap<CreationExtrasKey<*>, Any?> = mutableMapOf()

    abstract operator fun <T> get(key: CreationExtrasKey<T>): T?

    interface CreationExtrasKey<T>

    object EmptyCreationExtras : CreationExtras() {
        override fun <T> get(key: CreationExtrasKey<T>): T? = null
    }
}
