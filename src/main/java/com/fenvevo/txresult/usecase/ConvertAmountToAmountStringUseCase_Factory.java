/*
 * Provider for ConvertAmountToAmountStringUseCase, which takes no dependencies. create always
 * returns the one shared provider kept in InstanceHolder, while get builds a new use case on every
 * call.
 */
package com.fenvevo.txresult.usecase;

import javax.inject.Provider;

public final class ConvertAmountToAmountStringUseCase_Factory implements Provider<ConvertAmountToAmountStringUseCase> {
  public static ConvertAmountToAmountStringUseCase_Factory create() {
    return ConvertAmountToAmountStringUseCase_Factory.InstanceHolder.INSTANCE;
  }

  public static ConvertAmountToAmountStringUseCase newInstance() {
    return new ConvertAmountToAmountStringUseCase();
  }

  @Override
  public ConvertAmountToAmountStringUseCase get() {
    return newInstance();
  }

  /**
   * Holder idiom: the JVM creates INSTANCE only when create first touches this class, and class
   * initialization makes that creation thread-safe without explicit locking.
   */
  public static final class InstanceHolder {
    private static final ConvertAmountToAmountStringUseCase_Factory INSTANCE = new ConvertAmountToAmountStringUseCase_Factory();

    private InstanceHolder() {
    }
  }
}
