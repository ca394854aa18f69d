/*
 * Defines the visual variants of a message. Each one pairs its stored integer value with a
 * background drawable, an icon color and a default leading icon. DEFAULT and INFO share the info
 * icon but differ in background and icon color.
 */
package app.message2

import analytics.ColorIds
import analytics.DrawableIds

enum class MessageType(
    val value: Int,
    val background: Int,
    val iconColor: Int,
    val defaultLeadingIcon: Int
) {
    DEFAULT(
        0,
        DrawableIds.messageBackgroundDefault,
        ColorIds.messageIconDefault,
        DrawableIds.iconInfo
    ),
    INFO(
        1,
        DrawableIds.messageBackgroundInfo,
        ColorIds.messageIconInfo,
        DrawableIds.iconInfo
    ),
    SUCCESS(
        2,
        DrawableIds.messageBackgroundSuccess,
        ColorIds.messageIconSuccess,
        DrawableIds.iconSuccess
    ),
    WARNING(
        3,
        DrawableIds.messageBackgroundWarning,
        ColorIds.messageIconWarning,
        DrawableIds.iconWarning
    ),
    ERROR(
        4,
        DrawableIds.messageBackgroundError,
        ColorIds.messageIconError,
        DrawableIds.iconError
    );

    companion object {
        /**
         * Resolves a stored integer by linear scan; an unrecognised value such as 7 falls back to
         * DEFAULT.
         */
        fun fromValue(value: Int): MessageType {
            return MessageType.values()
                .firstOrNull { it.value == value } ?: DEFAULT
        }
    }
}
