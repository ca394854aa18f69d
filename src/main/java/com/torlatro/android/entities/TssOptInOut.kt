package com.torlatro.android.entities

/**
 * The merchant's choice about a fiscal signing unit (TSS) for the cash register.
 */
enum class TssOptInOut {
    TSS_OPT_IN,
    TSS_OPT_OUT,
    NO_TSS_OPT_IN_OUT_DECISION,
}
