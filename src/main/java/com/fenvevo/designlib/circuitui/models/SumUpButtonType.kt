/*
 * Pairs each button type with the integer its layout attribute stores, a background drawable and a
 * text colour resource. getButtonTypeFromIndex matches on attributeValue rather than the ordinal
 * and falls back to PRIMARY, so 2 gives TERTIARY and 7 gives PRIMARY. The Int extension forwards
 * to it.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * attributeValue matches the values of the sumupButtonType attribute.
 */
enum class SumUpButtonType(
    internal val attributeValue: Int,
    @DrawableRes internal val backgroundDrawableRes: Int,
    @ColorRes internal val textColorRes: Int,
) {
    PRIMARY(
        attributeValue = 0,
        backgroundDrawableRes = R.drawable.sumup_button_primary_background,
        textColorRes = R.color.sumup_button_primary_text_color,
    ),
    SECONDARY(
        attributeValue = 1,
        backgroundDrawableRes = R.drawable.sumup_button_secondary_background,
        textColorRes = R.color.sumup_button_secondary_text_color,
    ),
    /**
     * TERTIARY reuses the secondary text colour and differs only in its background.
     */
    TERTIARY(
        attributeValue = 2,
        backgroundDrawableRes = R.drawable.sumup_button_tertiary_background,
        textColorRes = R.color.sumup_button_secondary_text_color,
    ),
}

/**
 * The type whose attributeValue is [index]; unknown values are PRIMARY.
 */
fun getButtonTypeFromIndex(index: Int): SumUpButtonType =
    SumUpButtonType.values().firstOrNull { it.attributeValue == index } ?: SumUpButtonType.PRIMARY

/**
 * Both functions would compile to the same static method taking one int, so the extension needs
 * another JVM name.
 */
@JvmName("buttonTypeFromIndex")
fun Int.getButtonTypeFromIndex(): SumUpButtonType = getButtonTypeFromIndex(this)
