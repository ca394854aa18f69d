/*
 * Update state is either progress, given as a fraction, or the single UpToDate object.
 */
package app.status

interface UpdateState {
    interface Progress : UpdateState {
        val fraction: Double
    }

    object UpToDate : UpdateState {
        override fun toString(): String = "UpToDate"
    }
}
