/*
 * Supplies AuthPreferencesManager objects built from an Android Context and a
 * FreshAuthStateProvider. get pulls one value from each stored provider and passes them, in
 * constructor order, through newInstance. create is a static shorthand for the public constructor.
 */
package com.fenvevo.identity.auth.implementation.sso.data.storage;

import android.content.Context;

import com.fenvevo.identity.auth.implementation.helper.FreshAuthStateProvider;

import inject.InjectProvider;

public final class AuthPreferencesManager_Factory implements InjectProvider {
  private final InjectProvider<Context> contextProvider;

  private final InjectProvider<FreshAuthStateProvider> freshAuthStateProvider;

  public AuthPreferencesManager_Factory(InjectProvider<Context> contextProvider,
      InjectProvider<FreshAuthStateProvider> freshAuthStateProvider) {
    this.contextProvider = contextProvider;
    this.freshAuthStateProvider = freshAuthStateProvider;
  }

  @Override
  public AuthPreferencesManager get() {
    // A new AuthPreferencesManager is constructed on each call and nothing is cached here. A
    // caller that needs one shared instance must keep the returned object itself.
    return newInstance(contextProvider.get(), freshAuthStateProvider.get());
  }

  public static AuthPreferencesManager_Factory create(
      InjectProvider<Context> contextProvider,
      InjectProvider<FreshAuthStateProvider> freshAuthStateProvider) {
    return new AuthPreferencesManager_Factory(contextProvider, freshAuthStateProvider);
  }

  public static AuthPreferencesManager newInstance(Context context,
      FreshAuthStateProvider freshAuthStateProvider) {
    return new AuthPreferencesManager(context, freshAuthStateProvider);
  }
}
