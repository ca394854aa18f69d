package com.fenvevo.base.common.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus

@Module
@InstallIn(SingletonComponent::class)
interface HiltBaseCommonEventBusModule {
    companion object {
        /** The process-wide bus the SDK's parts post their events on. */
        @Provides
        @Singleton
        fun provideEventBus(): EventBus = EventBus.getDefault()
    }
}
