/*
 * Describes the reader-not-found screen content as one of two fixed variants, each passing its
 * resource ids and visibility flags up to a shared sealed base. Code holding the base type can
 * read every field without checking the variant, while each subclass fixes the values that depend
 * on whether the serial number is known.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenvevo.merchant.reader.R

/**
 * canNavigateBack is the only field that is not open, so its value comes solely from the
 * constructor argument each subclass passes. The int fields are Android resource ids.
 */
sealed class ReaderNotFoundUiModel(
    @StringRes open val title: Int,
    @StringRes open val description: Int,
    open val isHelpCtaVisible: Boolean,
    open val isNewSetupBtnVisible: Boolean,
    val canNavigateBack: Boolean,
    @DrawableRes open val readerImg: Int,
    @StringRes open val primaryBtnText: Int,
) {

    /**
     * Reader serial number is unknown; the new setup button is hidden and back navigation is allowed.
     */
    data class ReaderWithUnknownSerialNumber(
        @StringRes override val title: Int,
        @StringRes override val description: Int,
        override val isHelpCtaVisible: Boolean,
        @DrawableRes override val readerImg: Int,
        @StringRes override val primaryBtnText: Int,
    ) : ReaderNotFoundUiModel(
        title = title,
        description = description,
        isHelpCtaVisible = isHelpCtaVisible,
        isNewSetupBtnVisible = false,
        canNavigateBack = true,
        readerImg = readerImg,
        primaryBtnText = primaryBtnText
    )

    /**
     * Unlike the unknown-serial variant, callers cannot choose the primary button text here: it is
     * always the retry string, and back navigation is always disabled.
     */
    data class ReaderWithKnownSerialNumber(
        @StringRes override val title: Int,
        @StringRes override val description: Int,
        override val isHelpCtaVisible: Boolean,
        override val isNewSetupBtnVisible: Boolean,
        @DrawableRes override val readerImg: Int
    ) : ReaderNotFoundUiModel(
        title = title,
        description = description,
        isHelpCtaVisible = isHelpCtaVisible,
        isNewSetupBtnVisible = isNewSetupBtnVisible,
        canNavigateBack = false,
        readerImg = readerImg,
        primaryBtnText = R.string.sumup_btn_retry
    )

}
