/*
 * Dagger factory that needs no inputs. create() returns one shared factory, while each get() call
 * constructs a new AuthErrorHelper through newInstance().
 */
package com.fenvevo.identity.auth.implementation.helper;

import javax.inject.Provider;

public final class AuthErrorHelper_Factory implements Provider {
  @Override
  public AuthErrorHelper get() {
    return newInstance();
  }

  public static AuthErrorHelper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthErrorHelper newInstance() {
    return new AuthErrorHelper();
  }

  private static final class InstanceHolder {
    private static final AuthErrorHelper_Factory INSTANCE = new AuthErrorHelper_Factory();
  }
}
