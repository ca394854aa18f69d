/*
 * Toothpick factory that builds a JsonRpcHttpClient by passing it an OkHttpClient taken from the
 * given scope, then filling its fields through the member injector. Injection has to come after
 * construction, because the tracker field is set only at that step. Each call creates a new
 * client.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import toothpick.Factory;
import toothpick.MemberInjector;

import okhttp3.OkHttpClient;

import toothpick.Scope;

public final class JsonRpcHttpClient$$Factory implements Factory<JsonRpcHttpClient> {
  private MemberInjector<JsonRpcHttpClient> memberInjector = new JsonRpcHttpClient$$MemberInjector();

  @Override
  public JsonRpcHttpClient createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    OkHttpClient okHttpClient = targetScope.getInstance(OkHttpClient.class);
    JsonRpcHttpClient jsonRpcHttpClient = new JsonRpcHttpClient(okHttpClient);
    memberInjector.inject(jsonRpcHttpClient, targetScope);
    return jsonRpcHttpClient;
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
