/*
 * Collects class-to-initializer pairs in order and builds a factory from them; adding the same
 * class twice keeps both, and the factory uses the later one.
 */
package viewmodel.initializer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

@Suppress("unused", "MemberVisibilityCanBePrivate")
class InitializerViewModelFactoryBuilder {
    private val initializers = ArrayList<ViewModelInitializer<*>>()

    fun <T : ViewModel> addInitializer(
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

    fun build(): ViewModelProvider.Factory {
        // The factory receives a copied array, so initializers added after build do not affect it.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
