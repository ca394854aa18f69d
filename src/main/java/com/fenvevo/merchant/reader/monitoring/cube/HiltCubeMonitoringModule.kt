/*
 * Dagger module for cube monitoring: binds JsonRpcLogger to JsonRpcLoggerImpl, provides the
 * ObservabilityProvider qualified @CubeObservability from the "cube" provider, and a singleton
 * Gson qualified @LegacyJavaCompatGson.
 */
package com.fenvevo.merchant.reader.monitoring.cube

import com.google.gson.Gson
import com.fenvevo.merchant.reader.di.dagger.qualifiers.LegacyJavaCompatGson
import com.fenvevo.merchant.reader.network.parser.LowercaseEnumTypeAdapterFactory
import com.fenvevo.merchant.reader.network.parser.SumUpFieldNamingStrategy
import com.fenvevo.observabilitylib.ObservabilityFactory
import com.fenvevo.observabilitylib.ObservabilityProvider
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal interface HiltCubeMonitoringModule {

    @Binds
    fun bindJsonRpcLoggerStub(jsonRpcLoggerStub: JsonRpcLoggerImpl): JsonRpcLogger

    companion object {
        @Provides
        @CubeObservability
        fun provideCubeObservability(): ObservabilityProvider =
            ObservabilityFactory.getProvider("cube")

        /**
         * Derived from the injected Gson with newBuilder, so its existing settings are kept and
         * only the field naming strategy and enum adapter factory are added; JsonRpcLoggerImpl
         * parses error objects with it.
         */
        @Provides
        @Singleton
        @LegacyJavaCompatGson
        fun provideLegacyJavaCompatGson(gson: Gson): Gson =
            gson.newBuilder()
            .setFieldNamingStrategy(SumUpFieldNamingStrategy())
            .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
            .create()
    }
}
