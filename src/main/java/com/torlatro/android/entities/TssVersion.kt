package com.torlatro.android.entities

/**
 * Version of the fiscal signing unit (TSS) the cash register uses.
 */
enum class TssVersion {
    V1,
    V2,
}
