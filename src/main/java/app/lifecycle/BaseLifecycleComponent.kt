/*
 * Base class whose start and stop delegate to the empty LifecycleDefaults. Its scope falls back to
 * DefaultScopes' shared scope when the caller passes none.
 */
package app.lifecycle

import kotlinx.coroutines.CoroutineScope

abstract class BaseLifecycleComponent constructor(
    scope: CoroutineScope? = null,
) : LifecycleComponent {

    private val scope: CoroutineScope = scope ?: DefaultScopes.getScope()

    override fun start() {
        LifecycleComponent.LifecycleDefaults.start(this)
    }

    override fun stop() {
        LifecycleComponent.LifecycleDefaults.stop(this)
    }
}
