/*
 * Supplies NotificationPermissionSDK objects with no dependencies. create returns one stateless
 * factory from InstanceHolder, and each get or newInstance call builds a new
 * NotificationPermissionSDK.
 */
package com.fenvevo.merchant.reader.platform;

import inject.InjectProvider;

public final class NotificationPermissionSDK_Factory implements InjectProvider<NotificationPermissionSDK> {
  @Override
  public NotificationPermissionSDK get() {
    return newInstance();
  }

  public static NotificationPermissionSDK_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static NotificationPermissionSDK newInstance() {
    return new NotificationPermissionSDK();
  }

  /**
   * INSTANCE is created on first use of getInstance, through class initialisation.
   */
  public static final class InstanceHolder {
    private static final NotificationPermissionSDK_Factory INSTANCE = new NotificationPermissionSDK_Factory();

    private InstanceHolder() {
    }

    static NotificationPermissionSDK_Factory getInstance() {
      return INSTANCE;
    }
  }
}
