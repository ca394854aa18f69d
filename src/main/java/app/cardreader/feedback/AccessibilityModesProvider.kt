/*
 * Supplies the current accessibility modes; the companion's create wraps a Context and a mode
 * supplier in DefaultModesProvider, which consults enabled services first.
 */
package app.cardreader.feedback

import android.content.Context
import cardreader.AccessibilityMode

interface AccessibilityModesProvider {
    fun getModes(): List<AccessibilityMode>

    companion object ModesProviderFactory {
        val factory: ModesProviderFactory get() = this


        fun create(context: Context, modes: () -> List<AccessibilityMode>): AccessibilityModesProvider {
            return DefaultModesProvider(context, modes)
        }
    }
}
