package viewmodel.initializer

import androidx.lifecycle.l0_2

/**
 * Pairs a class with the function that builds its instance from extras.
 */
class ViewModelInitializer<T : l0_2>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T,
)
