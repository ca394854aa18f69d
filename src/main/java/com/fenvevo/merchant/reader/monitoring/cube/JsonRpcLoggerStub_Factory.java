/*
 * Supplies JsonRpcLoggerStub objects, which need no dependencies. create returns one shared,
 * stateless factory from InstanceHolder, while each get builds a fresh stub.
 */
package com.fenvevo.merchant.reader.monitoring.cube;

import inject.InjectProvider;

public final class JsonRpcLoggerStub_Factory implements InjectProvider<JsonRpcLoggerStub> {
  @Override
  public JsonRpcLoggerStub get() {
    return newInstance();
  }

  public static JsonRpcLoggerStub_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static JsonRpcLoggerStub newInstance() {
    return new JsonRpcLoggerStub();
  }

  /**
   * INSTANCE is created only when getInstance is first reached.
   */
  public static final class InstanceHolder {
    private static final JsonRpcLoggerStub_Factory INSTANCE = new JsonRpcLoggerStub_Factory();

    private InstanceHolder() {
    }

    static JsonRpcLoggerStub_Factory getInstance() {
      return INSTANCE;
    }
  }
}
