/*
 * Reads a select control's styled attributes once, in the constructor, into read-only properties
 * and then recycles the TypedArray. Shared attributes use ids from AttrIds, while the error text,
 * error, checked and clickable flags use ids from Styleables.
 */
package app.ui.attributes2

import analytics.AttrIds
import android.content.res.TypedArray
import resources.Styleables

internal class SelectControlAttributes constructor(
    private val attrsTypedArray: TypedArray
) {

    var title : String? = null
        private set
    var description: String? = null
        private set

    var errorDescription: String? = null
        private set

    var isError: Boolean = false
        private set

    var isChecked: Boolean = false
        private set

    var isClickable: Boolean = true
        private set

    var enabled = true
        private set

    val isEnabled: Boolean
        get() = enabled

    var multiple: Boolean = false
        private set

    var isClearable: Boolean = false
        private set

    var isCancelable = true
        private set

    var positiveLabel: String? = null
        private set

    var negativeLabel: String? = null
        private set

    init {
        try {
            // getString returns null for an attribute that is not set, so the text properties stay
            // null.
            title = attrsTypedArray.getString(AttrIds.title)
            description = attrsTypedArray.getString(AttrIds.description)

            // Each boolean read passes the current field value as its default, so an attribute
            // missing from the XML keeps the initializer above (enabled true, multiple false).
            // This depends on those initializers sitting above init, because Kotlin runs them in
            // declaration order.
            enabled = attrsTypedArray.getBoolean(AttrIds.enabled, enabled)

            multiple = attrsTypedArray.getBoolean(AttrIds.multiple, multiple)

            isClearable = attrsTypedArray.getBoolean(AttrIds.clearable, isClearable)

            isCancelable = attrsTypedArray.getBoolean(AttrIds.cancelable, isCancelable)

            positiveLabel = attrsTypedArray.getString(AttrIds.positiveLabel)
            negativeLabel = attrsTypedArray.getString(AttrIds.negativeLabel)

            errorDescription = attrsTypedArray.getString(Styleables.SelectControlComponent_selectControlErrorDescription)
            isError = attrsTypedArray.getBoolean(Styleables.SelectControlComponent_selectControlError, isError)
            isChecked = attrsTypedArray.getBoolean(Styleables.SelectControlComponent_selectControlChecked, isChecked)
            isClickable = attrsTypedArray.getBoolean(Styleables.SelectControlComponent_selectControlClickable, isClickable)
        } finally {
            // The finally block recycles the array even if a read throws. The array must not be
            // read after this, so every value is copied into a field here.
            attrsTypedArray.recycle()
        }
    }

    /**
     * Shows only the TypedArray reference, which is already recycled by now, not the parsed
     * values. Inspect the properties instead.
     */
    override fun toString(): String {
        return "SelectControlComponentAttributes(attrsTypedArray=$attrsTypedArray)"
    }

    override fun hashCode(): Int {
        return attributeValues().hashCode()
    }

    /**
     * Lists every stored property, so equals and hashCode stay consistent. A new property must be
     * added here too, or instances that differ in it would compare equal.
     */
    private fun attributeValues(): List<Any?> = listOf(
        title, description, errorDescription, isError, isChecked, isClickable, enabled, multiple,
        isClearable, isCancelable, positiveLabel, negativeLabel
    )

    /**
     * Equality and hashCode follow the parsed attribute values, not the TypedArray reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SelectControlAttributes) return false

        if (attributeValues() != other.attributeValues()) return false

        return true
    }
}
