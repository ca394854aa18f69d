/*
 * Supplies LogoutReaderUtils instances from eight Provider fields. The constructor and create only
 * store the Providers, so no dependency is looked up until get() runs. get() then resolves all
 * eight in one fixed order and hands them to newInstance, which calls the LogoutReaderUtils
 * constructor. The same parameter order is repeated in the constructor, create, newInstance and
 * get(), so adding or reordering a dependency means editing all four together. Each get() call
 * yields a fresh LogoutReaderUtils.
 */
package com.fenvevo.merchant.reader.util;

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.network.rpcReaderManager;

import javax.inject.Provider;

/**
 * Holds only the eight Provider sources, so none of the dependencies is fetched until get() runs.
 */
public final class LogoutReaderUtils_Factory implements Provider {
  private final Provider<IdentityModel> identityModelProvider;

  private final Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  /**
   * Unlike its neighbours the name has no extra suffix, because the wrapped type is itself called
   * AuthRequestProvider; the field still holds a javax Provider of that type, not the type itself.
   */
  private final Provider<AuthRequestProvider> authRequestProvider;

  private final Provider<AffiliateModel> affiliateModelProvider;

  private final Provider<rpcReaderManager> rpcReaderManagerProvider;

  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  /**
   * Assigns each Provider to its field without calling it, so building the factory has no side
   * effects beyond storing references.
   */
  public LogoutReaderUtils_Factory(Provider<IdentityModel> identityModelProvider,
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      Provider<AuthRequestProvider> authRequestProvider,
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<ReaderCoreManager> readerCoreManagerProvider) {
    this.identityModelProvider = identityModelProvider;
    this.identityAuthLoginToggleProvider = identityAuthLoginToggleProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
    this.authRequestProvider = authRequestProvider;
    this.affiliateModelProvider = affiliateModelProvider;
    this.rpcReaderManagerProvider = rpcReaderManagerProvider;
    this.readerCoreManagerProvider = readerCoreManagerProvider;
  }

  /**
   * Returns a new factory on every call; nothing here caches or shares factory instances.
   */
  public static LogoutReaderUtils_Factory create(
      Provider<IdentityModel> identityModelProvider,
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      Provider<AuthRequestProvider> authRequestProvider,
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<ReaderCoreManager> readerCoreManagerProvider) {
    return new LogoutReaderUtils_Factory(identityModelProvider, 
        identityAuthLoginToggleProvider, 
        readerPreferencesManagerProvider, 
        identityPreferencesManagerProvider, 
        authRequestProvider, 
        affiliateModelProvider, 
        rpcReaderManagerProvider, 
        readerCoreManagerProvider);
  }

  /**
   * Builds LogoutReaderUtils directly from ready objects, skipping the Providers; this is the only
   * place in the class that names the target constructor.
   */
  public static LogoutReaderUtils newInstance(IdentityModel identityModel,
      IdentityAuthLoginToggle identityAuthLoginToggle,
      ReaderPreferencesManager readerPreferencesManager,
      IdentityPreferencesManager identityPreferencesManager, AuthRequestProvider authRequestProvider,
      AffiliateModel affiliateModel, rpcReaderManager rpcReaderManager,
      ReaderCoreManager readerCoreManager) {
    return new LogoutReaderUtils(identityModel, 
        identityAuthLoginToggle, 
        readerPreferencesManager, 
        identityPreferencesManager, 
        authRequestProvider, 
        affiliateModel, 
        rpcReaderManager, 
        readerCoreManager);
  }

  @Override
  public LogoutReaderUtils get() {
    // Java evaluates these arguments left to right, so the Providers are queried in field order,
    // once each per call; if any of them throws, the exception propagates and no LogoutReaderUtils
    // is built.
    return newInstance(identityModelProvider.get(), 
        identityAuthLoginToggleProvider.get(), 
        readerPreferencesManagerProvider.get(), 
        identityPreferencesManagerProvider.get(), 
        authRequestProvider.get(), 
        affiliateModelProvider.get(), 
        rpcReaderManagerProvider.get(), 
        readerCoreManagerProvider.get());
  }
}
