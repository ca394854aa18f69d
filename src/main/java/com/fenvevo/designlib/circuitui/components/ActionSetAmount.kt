package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.Resources
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Wraps a context so that it resolves attributes through a given theme.
 */
internal object ActionSetAmount {
    fun withTheme(context: Context, theme: Resources.Theme): Context = ContextThemeWrapper(context, theme)
}
