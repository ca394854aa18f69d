/*
 * Dagger factory for the TaskScheduler, which takes no inputs, so one shared factory instance
 * serves every create() call.
 */
package com.fenvevo.identity.auth.implementation.di;

import com.fenvevo.identity.auth.implementation.helper.TaskScheduler;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltAuthModule_Companion_ProvideTaskSchedulerFactory implements Provider {
  @Override
  public TaskScheduler get() {
    return provideTaskScheduler();
  }

  public static HiltAuthModule_Companion_ProvideTaskSchedulerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TaskScheduler provideTaskScheduler() {
    return Preconditions.checkNotNullFromProvides(HiltAuthModule.Companion.provideTaskScheduler());
  }

  /**
   * The holder class delays building the shared factory until create() first touches it, relying
   * on the JVM's lazy class initialisation.
   */
  private static final class InstanceHolder {
    private static final HiltAuthModule_Companion_ProvideTaskSchedulerFactory INSTANCE = new HiltAuthModule_Companion_ProvideTaskSchedulerFactory();
  }
}
