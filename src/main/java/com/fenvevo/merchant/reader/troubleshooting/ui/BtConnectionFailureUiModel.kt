package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The Bluetooth connection failure screen: the title takes the reader's marketing name and the
 * description the mobile device type.
 */
data class BtConnectionFailureUiModel(
    @StringRes val title: Int,
    @StringRes val description: Int,
    @DrawableRes val readerImg: Int,
)
