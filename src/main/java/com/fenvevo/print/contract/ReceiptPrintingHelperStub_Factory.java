/*
 * Supplies ReceiptPrintingHelperStub objects, which need no dependencies. create hands back one
 * shared factory held by the nested InstanceHolder, while get and newInstance build a fresh stub
 * on every call.
 */
package com.fenvevo.print.contract;

import javax.inject.Provider;

public final class ReceiptPrintingHelperStub_Factory
    implements Provider<ReceiptPrintingHelperStub> {
  public static ReceiptPrintingHelperStub_Factory create() {
    return ReceiptPrintingHelperStub_Factory.InstanceHolder.instance();
  }

  public static ReceiptPrintingHelperStub newInstance() {
    return new ReceiptPrintingHelperStub();
  }

  @Override
  public ReceiptPrintingHelperStub get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    /**
     * Set once when the JVM first initializes InstanceHolder, so every create call returns this
     * same factory object.
     */
    private static final ReceiptPrintingHelperStub_Factory INSTANCE =
        new ReceiptPrintingHelperStub_Factory();

    private InstanceHolder() {}

    static ReceiptPrintingHelperStub_Factory instance() {
      return INSTANCE;
    }
  }
}
