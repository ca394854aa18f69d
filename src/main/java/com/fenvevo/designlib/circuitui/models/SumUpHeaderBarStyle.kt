/*
 * Gives each header bar style its layout attribute value, from 0 to 2, and the drawable used as
 * its navigation icon.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * attributeValue matches the values of the sumupHeaderBarStyle attribute.
 */
enum class SumUpHeaderBarStyle(
    internal val attributeValue: Int,
    @DrawableRes internal val navigationIcon: Int,
) {
    Navigational(attributeValue = 0, navigationIcon = R.drawable.sumup_ic_arrow_left_24),
    Closable(attributeValue = 1, navigationIcon = R.drawable.sumup_ic_close_24),
    BackToHome(attributeValue = 2, navigationIcon = R.drawable.sumup_ic_home_24),
}
