package viewmodel.initializer

import androidx.lifecycle.l0_2
import androidx.lifecycle.o0_2
import androidx.lifecycle.p0_2

class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>,
) : o0_2.b_2 {

    override fun <T : l0_2> create(modelClass: Class<T>): T {
        return p0_2.a(this, modelClass)
    }

    override fun <T : l0_2> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        var anyViewModel: l0_2? = null

        // The last initializer registered for the class wins
        initializers.forEach {
            // Uses exact class equality, so a subclass or supertype of modelClass never matches.
            if (it.clazz == modelClass) {
                // Every matching initializer is invoked, not only the last one.
                val viewModel = it.initializer.invoke(extras)
                anyViewModel = if (viewModel is l0_2) viewModel else null
            }
        }

        // Thrown when no registered initializer matches modelClass.
        if (anyViewModel == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }

        return anyViewModel as T
    }
}
