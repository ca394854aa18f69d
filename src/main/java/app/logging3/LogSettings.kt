/*
 * Holds a global logging switch in the companion, which itself implements LogSettings; isEnabled
 * reads false until initialize runs.
 */
package app.logging3

interface LogSettings {

    val isEnabled: Boolean

    companion object : LogSettings {

        private var initialized = false

        private var enabled = false

        // Only the first call takes effect
        fun initialize(enabled: Boolean) {
            if (initialized) return
            initialized = true
            this.enabled = enabled
        }

        override val isEnabled: Boolean
            get() = enabled

    }

}
