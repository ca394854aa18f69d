package com.fenvevo.merchant.reader.di.dagger

import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.AffiliateModel

import okhttp3.OkHttpClient

/**
 * The SDK's shared objects that code outside its screens reads (DaggerHandler.getSumUpHelperComponent);
 * currently the ReaderComponent gives them.
 */
interface SumUpHelperComponent {
    val affiliateModel: AffiliateModel

    val environmentHandler: EnvironmentHandler

    val eventBus: EventBusWrapper

    val identityModel: IdentityModel

    val identityPreferencesManager: IdentityPreferencesManager

    val loginIntentProvider: LoginIntentProvider

    val readerCoreManager: ReaderCoreManager

    val readerPreferencesManager: ReaderPreferencesManager

    fun okHttpClient(): OkHttpClient
}
