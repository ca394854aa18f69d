/*
 * Assembles IdentityModel from four collaborators: the auth-login toggle, an AuthRequestProvider,
 * the identity preferences manager and the device UUID factory nested in Utils. The factory holds
 * one provider per collaborator, and create() and the constructor only store them. get() resolves
 * all four and forwards them through newInstance to the IdentityModel constructor, so each call
 * gives a new model.
 */
package com.fenvevo.merchant.reader.identitylib.models;

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.util.Utils;

import inject.InjectProvider;

public final class IdentityModel_Factory implements InjectProvider<IdentityModel> {
  private final InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;

  private final InjectProvider<AuthRequestProvider> authRequestProvider;

  private final InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  /**
   * The device UUID factory is a type nested in Utils, so it is requested by its qualified name
   * Utils.DeviceUuidFactory.
   */
  private final InjectProvider<Utils.DeviceUuidFactory> deviceUuidFactoryProvider;

  public IdentityModel_Factory(
      InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      InjectProvider<AuthRequestProvider> authRequestProvider,
      InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      InjectProvider<Utils.DeviceUuidFactory> deviceUuidFactoryProvider) {
    this.identityAuthLoginToggleProvider = identityAuthLoginToggleProvider;
    this.authRequestProvider = authRequestProvider;
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
    this.deviceUuidFactoryProvider = deviceUuidFactoryProvider;
  }

  public static IdentityModel_Factory create(
      InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      InjectProvider<AuthRequestProvider> authRequestProvider,
      InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      InjectProvider<Utils.DeviceUuidFactory> deviceUuidFactoryProvider) {
    return new IdentityModel_Factory(identityAuthLoginToggleProvider, authRequestProvider, identityPreferencesManagerProvider, deviceUuidFactoryProvider);
  }

  /**
   * Parameter order is toggle, request provider, preferences manager, UUID factory, matching the
   * IdentityModel constructor. authRequestProvider1 is the resolved AuthRequestProvider, not an
   * InjectProvider.
   */
  public static IdentityModel newInstance(IdentityAuthLoginToggle identityAuthLoginToggle,
      AuthRequestProvider authRequestProvider1, IdentityPreferencesManager identityPreferencesManager,
      Utils.DeviceUuidFactory deviceUuidFactory) {
    return new IdentityModel(identityAuthLoginToggle, authRequestProvider1, identityPreferencesManager, deviceUuidFactory);
  }

  @Override
  public IdentityModel get() {
    // The four get() calls run left to right, as Java evaluates arguments. If one of them throws,
    // the later providers are never asked and no IdentityModel is built.
    return newInstance(identityAuthLoginToggleProvider.get(), authRequestProvider.get(), identityPreferencesManagerProvider.get(), deviceUuidFactoryProvider.get());
  }
}
