package com.fenvevo.merchant.reader.monitoring.reader

import com.fenvevo.observabilitylib.ObservabilityFactory
import com.fenvevo.observabilitylib.ObservabilityProvider
import dagger.Module
import dagger.Provides

@Module
internal interface HiltReaderObservabilityModule {

    companion object {
        /**
         * The factory keeps one provider per name, so every injection shares the "reader" one.
         */
        @Provides
        @ReaderObservability
        fun provideReaderObservability(): ObservabilityProvider =
            ObservabilityFactory.getProvider("reader")
    }
}
