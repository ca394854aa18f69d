/*
 * Supplies the ObservabilityProvider returned by
 * HiltCubeMonitoringModule.Companion.provideCubeObservability as an InjectProvider. The factory
 * holds no fields, so create always hands out the one instance kept in InstanceHolder. Each get
 * call still asks the module again, and checkNotNullFromProvides stops a null from reaching the
 * graph.
 */
package com.fenvevo.merchant.reader.monitoring.cube;

import com.fenvevo.observabilitylib.ObservabilityProvider;

import dagger.internal.Preconditions;

import inject.InjectProvider;

public final class HiltCubeMonitoringModule_Companion_ProvideCubeObservabilityFactory implements InjectProvider<ObservabilityProvider> {
  @Override
  public ObservabilityProvider get() {
    return provideCubeObservability();
  }

  public static HiltCubeMonitoringModule_Companion_ProvideCubeObservabilityFactory create() {
    return InstanceHolder.getInstance();
  }

  public static ObservabilityProvider provideCubeObservability() {
    return Preconditions.checkNotNullFromProvides(HiltCubeMonitoringModule.Companion.provideCubeObservability());
  }

  /**
   * The holder idiom means INSTANCE is built only when getInstance first touches this class, using
   * the JVM's lazy class initialisation.
   */
  public static final class InstanceHolder {
    private static final HiltCubeMonitoringModule_Companion_ProvideCubeObservabilityFactory INSTANCE = new HiltCubeMonitoringModule_Companion_ProvideCubeObservabilityFactory();

    private InstanceHolder() {
    }

    static HiltCubeMonitoringModule_Companion_ProvideCubeObservabilityFactory getInstance() {
      return INSTANCE;
    }
  }
}
