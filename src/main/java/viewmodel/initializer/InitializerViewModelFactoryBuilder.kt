package viewmodel.initializer

import androidx.lifecycle.l0_2
import androidx.lifecycle.o0_2
import kotlin.reflect.KClass

@Suppress("unused", "MemberVisibilityCanBePrivate")
class InitializerViewModelFactoryBuilder {
    /**
     * Kept in insertion order, so later duplicates win in the factory.
     */
    private val initializers = ArrayList<ViewModelInitializer<*>>()

    fun <T : l0_2> addInitializer(
        clazz: KClass<T>,
        initializer: (extras: CreationExtras) -> T,
    ) {
        initializers.add(
            ViewModelInitializer(
                clazz.java,
                initializer,
            )
        )
    }

    fun build(): o0_2.b_2 {
        // Copies the list, so later addInitializer calls do not affect built factories.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
