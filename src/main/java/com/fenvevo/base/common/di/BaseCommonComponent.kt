/*
 * Each accessor hands out one dependency that the host SDK supplies. Base screens reach them only
 * through the component stored in BaseCommonInjectionManager, so none of them is available before
 * the host registers it.
 */
package com.fenvevo.base.common.di

import com.fenvevo.base.common.affiliate.AffiliateHelper
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.config.LoginStateProvider
import com.fenvevo.base.common.token.AccessTokenChecker
import com.fenvevo.base.common.token.ExpiredTokenHandler

/**
 * What the host SDK gives the base screens (SumUpBaseActivity) through BaseCommonInjectionManager.
 */
interface BaseCommonComponent {
    fun configProvider(): ConfigProvider

    fun loginStateProvider(): LoginStateProvider

    fun accessTokenChecker(): AccessTokenChecker

    fun expiredTokenHandler(): ExpiredTokenHandler

    fun affiliateHelper(): AffiliateHelper
}
