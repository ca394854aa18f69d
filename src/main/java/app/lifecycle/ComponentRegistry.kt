/*
 * Keeps one lifecycle component per class key, in registration order, and starts or stops them all
 * together. Components registered after startAll start at once.
 */
package app.lifecycle

internal class ComponentRegistry : ServiceRegister {

    @Volatile
    private var started: Boolean = false

    private val components = linkedMapOf<Class<out LifecycleComponent>, LifecycleComponent>()

    fun <T : LifecycleComponent> register(clz: Class<T>, impl: T) {
        // Registering a class again replaces the old component without stopping it. The new one
        // keeps the original position in the order.
        components.put(clz, impl)

        if (started) {
            impl.start()
        }
    }

    fun <T : LifecycleComponent> getComponent(clz: Class<T>): LifecycleComponent? {
        return components[clz]
    }

    fun startAll() {
        components.values.forEach(LifecycleComponent::start)
        started = true
    }

    fun stopAll() {
        started = false
        components.values.forEach(LifecycleComponent::stop)
    }
}
