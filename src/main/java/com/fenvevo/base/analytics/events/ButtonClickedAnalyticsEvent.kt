/*
 * Builds the analytics event for a button click: a fixed event name plus a Bundle carrying the
 * caller's description under a single parameter key.
 */
package com.fenvevo.base.analytics.events

import android.os.Bundle
import com.fenvevo.base.analytics.util.AnalyticsEvent

class ButtonClickedAnalyticsEvent(description: String) : AnalyticsEvent {

    override val name: String = EVENT_BUTTON_CLICKED

    /**
     * Filled once at construction, so each event carries the description it was created with.
     */
    override val params: Bundle? = Bundle().apply {
        putString(PARAM_BUTTON_DESCRIPTION, description)
    }

    private companion object {
        @Deprecated("Not to be used directly. It is preferred to use an enum instead.")
        private const val EVENT_BUTTON_CLICKED = "button_clicked"

        @Deprecated("Not to be used directly. It is preferred to use an enum instead.")
        private const val PARAM_BUTTON_DESCRIPTION = "button_description"
    }
}
