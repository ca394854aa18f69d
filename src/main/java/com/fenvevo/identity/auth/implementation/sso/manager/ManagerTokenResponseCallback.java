/*
 * Adapts AppAuth's token-response callback to AppAuthRequestManager by forwarding each completed
 * token request to the manager's onTokenExchanged method.
 */
package com.fenvevo.identity.auth.implementation.sso.manager;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

public final class ManagerTokenResponseCallback implements AuthorizationService.TokenResponseCallback {
  public final AppAuthRequestManager manager;

  public ManagerTokenResponseCallback(AppAuthRequestManager manager) {
    this.manager = manager;
  }

  @Override
  public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
    // The response and the exception are passed through unchanged, so onTokenExchanged must handle
    // either of them being null.
    manager.onTokenExchanged(response, ex);
  }
}
