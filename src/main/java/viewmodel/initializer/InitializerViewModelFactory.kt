/*
 * Creates view models by matching the requested class against the registered initializers and
 * running the matching one with the given extras.
 */
package viewmodel.initializer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return super.create(modelClass)
    }

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        var anyViewModel: ViewModel? = null

        // The last initializer registered for the class wins
        initializers.forEach {
            if (it.clazz == modelClass) {
                val viewModel = it.initializer.invoke(extras)
                anyViewModel = if (viewModel is ViewModel) viewModel else null
            }
        }

        // No match ends in an IllegalArgumentException that names the class.
        if (anyViewModel == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }

        return anyViewModel as T
    }
}
