/*
 * Reads a view's styled attributes once, when constructed, into a selection mode, a validation
 * state and optional strings.
 */
package app.ui.attributes

import analytics.AttrIds
import android.content.res.TypedArray

class ViewAttributes(
    private val attrsTypedArray: TypedArray
) {
    val mode: SelectionMode
    var state: ValidationState
    var text: String? = null
    var title: String? = null
    var subtitle: String? = null
    /**
     * icon, hint, prefix and suffix are only set by init, while text, title, subtitle and state
     * remain writable by callers.
     */
    var icon: String? = null
        private set
    var hint: String? = null
        private set
    var prefix: String? = null
        private set
    var suffix: String? = null
        private set

    init {
        // The finally block recycles the TypedArray even if a read throws, so it must not be used
        // after construction.
        try {
            // An absent attribute reads as SINGLE's code; an unknown stored code also maps to
            // SINGLE through the parser.
            mode = SelectionMode.parser.fromCode(
                attrsTypedArray.getInt(AttrIds.mode, SelectionMode.SINGLE.code)
            )
            state = ValidationState.parser.fromCode(
                attrsTypedArray.getInt(AttrIds.state, ValidationState.DEFAULT.code)
            )
            // TypedArray.getString returns null for an attribute that is not set, leaving the
            // property null.
            title = attrsTypedArray.getString(AttrIds.title)
            subtitle = attrsTypedArray.getString(AttrIds.subtitle)
            text = attrsTypedArray.getString(AttrIds.text)
            icon = attrsTypedArray.getString(AttrIds.icon)
            hint = attrsTypedArray.getString(AttrIds.hint)
            prefix = attrsTypedArray.getString(AttrIds.prefix)
            suffix = attrsTypedArray.getString(AttrIds.suffix)
        } finally {
            attrsTypedArray.recycle()
        }
    }
}
