package app.cardpayment

import com.torlatro.android.entities.UserConfig

fun UserConfig.hasBetaFeature(feature: String): Boolean =
    this.userInfo.betaFeatures.contains(feature)
