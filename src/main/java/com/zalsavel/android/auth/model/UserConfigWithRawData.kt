/*
 * Pairs a UserConfig with a raw string; only this module can construct it.
 */
package com.zalsavel.android.auth.model

import com.torlatro.android.entities.UserConfig

data class UserConfigWithRawData internal constructor(
    val userConfig: UserConfig,

    val raw: String
)
