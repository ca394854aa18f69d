/*
 * Reads a message component's styled attributes from a TypedArray once, at construction, into
 * properties, then recycles the array. The message type is resolved first because its default
 * leading icon is the fallback for leadingIconRes. Equality and hashing compare the sixteen values
 * that were read, not the array itself.
 */
package app.message2

import android.content.res.TypedArray
import analytics.AttrIds

internal class MessageComponentAttributes(
    private val attrsTypedArray: TypedArray
) {

    val leadingIconRes: Int
    val titleColor: Int
    private val iconResId: Int
    private val iconTint: Int
    val isDismissible: Boolean
    val headerText: String?
    val bodyText: String?
    val captionText: String?
    val titleText: String?
    val iconLabel: String?
    val primaryActionText: String?
    val attrMessageTag: String?
    val subtitleText: String?
    val footer: String?


    var messageType: MessageType = MessageType.DEFAULT
    var interactionMode: InteractionMode = InteractionMode.STATIC

    init {
        try {
            // Must run before the leadingIconRes read, which uses messageType.defaultLeadingIcon
            // as its default; an unknown integer resolves to DEFAULT.
            messageType = MessageType.fromValue(
                attrsTypedArray.getInt(AttrIds.messageType, MessageType.DEFAULT.value)
            )
            interactionMode = InteractionMode.fromValue(
                attrsTypedArray.getInt(AttrIds.interactionMode, InteractionMode.STATIC.value)
            )
            // With no leadingIcon attribute and messageType ERROR, for example, this yields
            // ERROR's defaultLeadingIcon.
            leadingIconRes = attrsTypedArray.getResourceId(
                AttrIds.leadingIcon,
                messageType.defaultLeadingIcon
            )
            // A missing title color yields 0, which cannot be told apart from a set, fully
            // transparent color.
            titleColor = attrsTypedArray.getColor(
                AttrIds.titleColor,
                0
            )
            iconResId = attrsTypedArray.getResourceId(AttrIds.icon, 0)
            iconTint = attrsTypedArray.getColor(AttrIds.iconTint, 0)
            isDismissible = attrsTypedArray.getBoolean(AttrIds.dismissible, false)
            // getString returns null when the attribute is absent, which is why every text
            // property is nullable.
            headerText = attrsTypedArray.getString(AttrIds.headerText)
            bodyText = attrsTypedArray.getString(AttrIds.bodyText)
            captionText = attrsTypedArray.getString(AttrIds.captionText)
            titleText = attrsTypedArray.getString(AttrIds.titleText)
            iconLabel = attrsTypedArray.getString(AttrIds.iconLabel)
            primaryActionText = attrsTypedArray.getString(AttrIds.primaryActionText)
            attrMessageTag = attrsTypedArray.getString(AttrIds.messageTag)
            subtitleText = attrsTypedArray.getString(AttrIds.subtitleText)
            footer = attrsTypedArray.getString(AttrIds.footer)
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws; the array must
            // not be read after this point.
            attrsTypedArray.recycle()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageComponentAttributes) return false

        // Two instances built from different arrays are equal when all listed values match in
        // order.
        if (attributeValues() != other.attributeValues()) return false

        return true
    }

    override fun hashCode(): Int {
        return attributeValues().hashCode()
    }

    /**
     * equals and hashCode both go through this list, which keeps them consistent; a new property
     * counts in neither unless it is added here.
     */
    private fun attributeValues(): List<Any?> = listOf(
        leadingIconRes, titleColor, iconResId, iconTint, isDismissible, headerText, bodyText,
        captionText, titleText, iconLabel, primaryActionText, attrMessageTag, subtitleText, footer,
        messageType, interactionMode
    )

    override fun toString(): String {
        return "OttoMessageComponentAttr(attrsTypedArray=$attrsTypedArray)"
    }

}
