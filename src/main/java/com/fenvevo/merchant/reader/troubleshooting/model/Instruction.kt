package com.fenvevo.merchant.reader.troubleshooting.model

import androidx.annotation.StringRes

/**
 * One numbered step of a reader instruction list; the description line is optional.
 */
data class Instruction(
    @StringRes val header: Int,
    @StringRes val subHeader: Int? = null
)
