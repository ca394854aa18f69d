/*
 * Supplies an OrderModel from HiltReaderDependenciesSingletonModule.Companion.provideOrderModel,
 * which takes no inputs. Because of that, the factory needs no providers, and one shared factory
 * instance serves every caller.
 */
package com.fenvevo.merchant.reader.di.hilt;

import com.fenvevo.merchant.Models.OrderModel;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltReaderDependenciesSingletonModule_Companion_ProvideOrderModelFactory implements Provider<OrderModel> {
  @Override
  public OrderModel get() {
    return provideOrderModel();
  }

  public static HiltReaderDependenciesSingletonModule_Companion_ProvideOrderModelFactory create() {
    // Returns the single INSTANCE held by InstanceHolder instead of a new factory. That instance
    // is created when InstanceHolder is first initialized, which happens on the first getInstance
    // call.
    return InstanceHolder.getInstance();
  }

  public static OrderModel provideOrderModel() {
    return Preconditions.checkNotNullFromProvides(HiltReaderDependenciesSingletonModule.Companion.provideOrderModel());
  }

  public static final class InstanceHolder {
    private static final HiltReaderDependenciesSingletonModule_Companion_ProvideOrderModelFactory INSTANCE = new HiltReaderDependenciesSingletonModule_Companion_ProvideOrderModelFactory();

    private InstanceHolder() {
    }

    static HiltReaderDependenciesSingletonModule_Companion_ProvideOrderModelFactory getInstance() {
      return INSTANCE;
    }
  }
}
