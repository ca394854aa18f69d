package com.zalsavel.ui.components.selectcomponent

import android.os.Parcelable
import java.util.UUID
import kotlinx.parcelize.Parcelize
import ui.select2.OptionState

/**
 * Data class for a single select component option.
 */
@Parcelize
data class SelectOption(
    val name: String,
    val description: String?,
    val iconResId: Int?,

    /**
     * Optional state of the option; can be changed after creation.
     */
    var state: OptionState?,
    val uuid: UUID
) : Parcelable
