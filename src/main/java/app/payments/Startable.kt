/*
 * A lifecycle component with a Java Class exposed by its companion.
 */
package app.payments

import app.lifecycle.LifecycleComponent

interface Startable : LifecycleComponent {
    companion object {
        val type: Class<Startable> = Startable::class.java
    }
}
