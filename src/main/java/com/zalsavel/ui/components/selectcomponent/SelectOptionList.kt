package com.zalsavel.ui.components.selectcomponent

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Wraps a [List] of select options as a [Parcelable].
 */
@Parcelize
data class SelectOptionList(
    var selectOptions: List<SelectOption>
) : Parcelable
