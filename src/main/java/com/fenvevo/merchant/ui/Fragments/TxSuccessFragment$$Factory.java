/*
 * Toothpick factory that builds a TxSuccessFragment with its no-argument constructor and then
 * fills its injected fields from the given scope through the paired member injector. Reporting no
 * scope annotations leaves resolution in the caller's scope.
 */
package com.fenvevo.merchant.ui.Fragments;

import toothpick.Factory;
import toothpick.MemberInjector;

import toothpick.Scope;

public final class TxSuccessFragment$$Factory implements Factory<TxSuccessFragment>
{
  private MemberInjector<TxSuccessFragment> memberInjector = new TxSuccessFragment$$MemberInjector();
  
  public final TxSuccessFragment createInstance(Scope paramScope)
  {
    paramScope = getTargetScope(paramScope);
    TxSuccessFragment localTxSuccessFragment = new TxSuccessFragment();
    memberInjector.inject(localTxSuccessFragment, paramScope);
    return localTxSuccessFragment;
  }
  
  /**
   * The scope is returned unchanged, so injection uses exactly the scope passed to createInstance.
   */
  public final Scope getTargetScope(Scope paramScope)
  {
    return paramScope;
  }
  
  public final boolean hasProvidesSingletonInScopeAnnotation()
  {
    return false;
  }
  
  public final boolean hasScopeAnnotation()
  {
    return false;
  }
}
