/*
 * Tells Hilt, in the app-wide singleton component, which classes serve the observability
 * interfaces and which modifiers make up the shared modifier set. The two wrapper bindings are
 * scoped, so every injection point shares one ObservabilityWrapperImpl and one
 * FirebaseWrapperImpl. Each @IntoSet binding adds one modifier to a Set<Modifier> that Dagger
 * assembles, and ObservabilityWrapperImpl receives that set and passes it as a list to
 * ObservabilityFactory.setUp.
 */
package com.fenvevo.base.analytics.di

import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.base.analytics.observability.FirebaseWrapperImpl
import com.fenvevo.base.analytics.observability.ObservabilityWrapper
import com.fenvevo.base.analytics.observability.ObservabilityWrapperImpl
import com.fenvevo.base.analytics.observability.modifiers.AppExceptionModifier
import com.fenvevo.base.analytics.observability.modifiers.AppMetricModifier
import com.fenvevo.base.analytics.observability.modifiers.AppModifier
import com.fenvevo.base.analytics.observability.modifiers.DeviceMetricModifier
import com.fenvevo.base.analytics.observability.modifiers.DeviceModifier
import com.fenvevo.base.analytics.observability.modifiers.LocaleModifier
import com.fenvevo.base.analytics.observability.modifiers.MerchantEnvironmentMetricModifier
import com.fenvevo.base.analytics.observability.modifiers.MerchantEnvironmentModifier
import com.fenvevo.base.analytics.observability.modifiers.NetworkModifier
import com.fenvevo.base.analytics.observability.modifiers.RegisterModifier
import com.fenvevo.base.analytics.observability.modifiers.RemoteConfigModifier
import com.fenvevo.observabilitylib.core.modifier.Modifier
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface HiltBaseAnalyticsObservabilityModule {

    /**
     * Singleton scope keeps a single wrapper, so every caller of init works with the same instance
     * and the same modifier set.
     */
    @Singleton
    @Binds
    fun bindObservabilityWrapper(
        observabilityWrapper: ObservabilityWrapperImpl
    ): ObservabilityWrapper

    @Singleton
    @Binds
    fun bindFirebaseWrapper(firebaseWrapper: FirebaseWrapperImpl): FirebaseWrapper

    @Binds
    @IntoSet
    fun bindAppModifier(modifier: AppModifier): Modifier

    @Binds
    @IntoSet
    fun bindDeviceModifier(modifier: DeviceModifier): Modifier

    @Binds
    @IntoSet
    fun bindMerchantEnvironmentModifier(modifier: MerchantEnvironmentModifier): Modifier

    @Binds
    @IntoSet
    fun bindRegisterModifier(modifier: RegisterModifier): Modifier

    @Binds
    @IntoSet
    fun bindNetworkModifier(modifier: NetworkModifier): Modifier

    @Binds
    @IntoSet
    fun bindLocaleModifier(modifier: LocaleModifier): Modifier

    @Binds
    @IntoSet
    fun bindAppMetricModifier(modifier: AppMetricModifier): Modifier

    @Binds
    @IntoSet
    fun bindDeviceMetricModifier(modifier: DeviceMetricModifier): Modifier

    @Binds
    @IntoSet
    fun bindMerchantEnvironmentMetricModifier(
        modifier: MerchantEnvironmentMetricModifier
    ): Modifier

    @Binds
    @IntoSet
    fun bindAppExceptionModifier(modifier: AppExceptionModifier): Modifier

    /**
     * Eleven methods contribute to the set; a modifier whose method is removed no longer reaches
     * ObservabilityFactory.setUp.
     */
    @Binds
    @IntoSet
    fun bindRemoteConfigModifier(modifier: RemoteConfigModifier): Modifier
}
