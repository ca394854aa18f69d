package com.torlatro.sdk.feature.qrc.ui.activation

import androidx.annotation.StringRes

/**
 * Interface for relevant activation screen configurations
 */
interface ActivationConfig : ActivationBottomSheetHeaderView.ViewResources {
    /**
     * Resource announced when the header moves from subtitle to enabled.
     */
    @get:StringRes
    val headerTitleRes: Int
}
