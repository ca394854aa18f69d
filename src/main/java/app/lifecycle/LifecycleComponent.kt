/*
 * Start/stop contract; LifecycleDefaults supplies empty implementations that implementers delegate
 * to.
 */
package app.lifecycle

interface LifecycleComponent {

    object LifecycleDefaults {
        fun start(component: LifecycleComponent) {
        }

        fun stop(component: LifecycleComponent) {
        }
    }

    fun start()

    fun stop()
}
