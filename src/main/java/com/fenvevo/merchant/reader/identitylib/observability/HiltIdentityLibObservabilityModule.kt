package com.fenvevo.merchant.reader.identitylib.observability

import com.fenvevo.identity.auth.implementation.di.IdentityObservability
import com.fenvevo.observabilitylib.ObservabilityFactory
import com.fenvevo.observabilitylib.ObservabilityProvider
import dagger.Module
import dagger.Provides

@Module
internal interface HiltIdentityLibObservabilityModule {

    companion object {
        /**
         * The factory keeps one provider per name, so every injection shares the "identity" one.
         */
        @Provides
        @IdentityObservability
        fun provideIdentityObservabilityProvider(): ObservabilityProvider =
            ObservabilityFactory.getProvider("identity")
    }
}
