/*
 * Adapts an ActionConfirm into a Kotlin Iterator by walking indices from zero up to its size().
 */
package app.iterables

fun <T> ActionConfirm<T>.iterator(): Iterator<T> =
    object : Iterator<T> {

        private var index = 0

        override fun hasNext(): Boolean {
            return index < size()
        }

        override fun next(): T {
            return get(index++)
        }
    }
