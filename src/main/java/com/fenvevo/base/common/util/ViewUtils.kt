package com.fenvevo.base.common.util

import android.app.Activity
import android.widget.TextView

object ViewUtils {
    /**
     * Sets the text of the activity's TextView with this id; nothing happens when the screen has no
     * such view.
     */
    @JvmStatic
    fun setLabel(activity: Activity, resId: Int, text: CharSequence?) {
        activity.findViewById<TextView>(resId)?.text = text
    }
}
