/*
 * Supplies PrintFailureReasonMessageMapper objects, which need no dependencies; create shares one
 * factory, while get builds a new mapper per call.
 */
package com.fenvevo.merchant.reader.print;

import javax.inject.Provider;

@SuppressWarnings({
        "rawtypes"
})
public final class PrintFailureReasonMessageMapper_Factory implements Provider {
  @Override
  public PrintFailureReasonMessageMapper get() {
    return newInstance();
  }

  public static PrintFailureReasonMessageMapper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PrintFailureReasonMessageMapper newInstance() {
    return new PrintFailureReasonMessageMapper();
  }

  // The JVM initializes this class, and so the shared factory, on the first read of INSTANCE,
  // giving lazy creation without locking.
  public static final class InstanceHolder {
    private static final PrintFailureReasonMessageMapper_Factory INSTANCE = new PrintFailureReasonMessageMapper_Factory();

    private InstanceHolder() {
    }
  }
}
