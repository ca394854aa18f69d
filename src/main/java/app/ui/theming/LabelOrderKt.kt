package app.ui.theming

import aa.LabeledValue
import y9.Alignment

internal fun LabeledValue.formatLabel(): String {
    // An empty label returns the bare value, with no stray space.
    if (label.isEmpty()) return value

    return when (alignment) {
        Alignment.START -> "$label $value"
        Alignment.END -> "$value $label"
    }
}
