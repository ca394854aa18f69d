/*
 * Gates merged checkout calls: needs either the remote flag or an SDK config, plus a saved Solo
 * family reader.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.common.config.ConfigProvider
import javax.inject.Inject

class MergedCheckoutFeatureFlag @Inject constructor(
    private val cardReaderHelper: CardReaderHelper,
    private val remoteConfig: RemoteConfig,
    private val configProvider: ConfigProvider,
) {
    /**
     * Both conditions must hold, so an SDK build with no saved Solo family reader still returns
     * false. The reader check runs only when the first part is true.
     */
    fun isEnabled(): Boolean =
        (remoteConfig.boolForIdentifier("merged_checkout_calls") || configProvider.isSdk) &&
                cardReaderHelper.isSoloFamilyReaderSaved()
}
