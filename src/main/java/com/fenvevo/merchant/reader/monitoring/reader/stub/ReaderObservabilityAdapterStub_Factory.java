/*
 * Supplies ReaderObservabilityAdapterStub objects, which take no arguments. create returns one
 * shared factory kept in InstanceHolder, while each get builds a new stub through newInstance.
 */
package com.fenvevo.merchant.reader.monitoring.reader.stub;

import inject.InjectProvider;

public final class ReaderObservabilityAdapterStub_Factory implements InjectProvider<ReaderObservabilityAdapterStub> {
  @Override
  public ReaderObservabilityAdapterStub get() {
    return newInstance();
  }

  public static ReaderObservabilityAdapterStub_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static ReaderObservabilityAdapterStub newInstance() {
    return new ReaderObservabilityAdapterStub();
  }

  /**
   * The shared factory is built only when getInstance is first called.
   */
  public static final class InstanceHolder {
    private static final ReaderObservabilityAdapterStub_Factory INSTANCE = new ReaderObservabilityAdapterStub_Factory();

    private InstanceHolder() {
    }

    static ReaderObservabilityAdapterStub_Factory getInstance() {
      return INSTANCE;
    }
  }
}
