package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import com.fenvevo.designlib.circuitui.R

enum class SumUpNotificationBannerStyle(
    internal val attributeValue: Int,
    @AttrRes internal val backgroundColorAttrRes: Int,
) {
    /**
     * SumUp notification banner system style.
     */
    System(
        attributeValue = 0,
        backgroundColorAttrRes = R.attr.circuitUi_tokens_background_Accent,
    ),

    /**
     * SumUp notification banner promotional style.
     */
    Promotional(
        attributeValue = 1,
        backgroundColorAttrRes = R.attr.circuitUi_tokens_background_Subtle,
    ),
    ;

    companion object {

        /**
         * Maps an attribute value to a SumUpNotificationBannerStyle.
         * @param attributeValue The integer attribute value.
         * @return The corresponding SumUpNotificationBannerStyle.
         * @throws NoSuchElementException If no matching style is found.
         */
        fun from(attributeValue: Int): SumUpNotificationBannerStyle {
            // Unlike getStateFromIndex, this has no default, so 2 or -1 throws. values() also
            // allocates a fresh array on every call, so each lookup scans a new copy in
            // declaration order.
            return values().first {
                it.attributeValue == attributeValue
            }
        }
    }
}
