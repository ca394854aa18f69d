package com.fenvevo.base.common.di;

/**
 * Holds the component the base screens read their dependencies from. The host SDK sets it when it
 * creates its own component (DaggerHandler.setupDaggerHandler); reading it earlier gives null.
 */
public final class BaseCommonInjectionManager {

  public static BaseCommonComponent baseCommonComponent;

  private BaseCommonInjectionManager() {
  }

  public static void setBaseCommonComponent(BaseCommonComponent component) {
    baseCommonComponent = component;
  }
}
