/*
 * Holds a string resource id for a title in a private field.
 */
package ui.activation

import androidx.annotation.StringRes

class TitleHolder(@StringRes private val title: Int)
