/*
 * Supplies StubMigrationRepository objects for injection: since this factory needs no
 * dependencies, one instance lives in InstanceHolder and is returned by create(), and each get()
 * builds a new repository via newInstance().
 */
package com.fenvevo.merchant.reader.identitylib.stub;

import javax.inject.Provider;

public final class StubMigrationRepository_Factory implements Provider<StubMigrationRepository> {
  public static StubMigrationRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubMigrationRepository newInstance() {
    return new StubMigrationRepository();
  }

  @Override
  public StubMigrationRepository get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    private static final StubMigrationRepository_Factory INSTANCE = new StubMigrationRepository_Factory();

    private InstanceHolder() {
    }
  }
}
