/*
 * Holds the image and three texts that one onboarding slide shows.
 */
package com.fenvevo.designlib.circuitui.models

import android.graphics.drawable.Drawable

data class OnboardingSlide(
    val image: Drawable,
    val title: String,
    val body: String,
    val buttonText: String,
)
