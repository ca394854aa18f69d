package com.fenvevo.merchant.reader.troubleshooting.ui;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.util.WebUtil;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtConnectionFailureUiModelUseCase;
import com.fenvevo.merchant.reader.usecase.GetBaseSupportUrlByCountryUseCase;
import com.fenvevo.merchant.reader.usecase.GetMobileDeviceTypeUseCase;
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase;

import dagger.MembersInjector;

import inject.InjectProvider;

/**
 * Fills the injected fields of a BtConnectionFailureFragment that already exists (written by hand: no
 * annotation processor runs in this build).
 */
public final class BtConnectionFailureFragment_MembersInjector implements MembersInjector<BtConnectionFailureFragment> {
  private final InjectProvider<WebUtil> webUtilProvider;

  private final InjectProvider<ConfigProvider> configProviderProvider;

  private final InjectProvider<GetBtConnectionFailureUiModelUseCase> getBtConnectionFailureUiModelUseCaseProvider;

  private final InjectProvider<GetBaseSupportUrlByCountryUseCase> getBaseSupportUrlByCountryUseCaseProvider;

  private final InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider;

  private final InjectProvider<GetMobileDeviceTypeUseCase> getMobileDeviceTypeUseCaseProvider;

  public BtConnectionFailureFragment_MembersInjector(
      InjectProvider<WebUtil> webUtilProvider,
      InjectProvider<ConfigProvider> configProviderProvider,
      InjectProvider<GetBtConnectionFailureUiModelUseCase> getBtConnectionFailureUiModelUseCaseProvider,
      InjectProvider<GetBaseSupportUrlByCountryUseCase> getBaseSupportUrlByCountryUseCaseProvider,
      InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider,
      InjectProvider<GetMobileDeviceTypeUseCase> getMobileDeviceTypeUseCaseProvider) {
    this.webUtilProvider = webUtilProvider;
    this.configProviderProvider = configProviderProvider;
    this.getBtConnectionFailureUiModelUseCaseProvider = getBtConnectionFailureUiModelUseCaseProvider;
    this.getBaseSupportUrlByCountryUseCaseProvider = getBaseSupportUrlByCountryUseCaseProvider;
    this.getReaderMarketingNameUseCaseProvider = getReaderMarketingNameUseCaseProvider;
    this.getMobileDeviceTypeUseCaseProvider = getMobileDeviceTypeUseCaseProvider;
  }

  public static MembersInjector<BtConnectionFailureFragment> create(
      InjectProvider<WebUtil> webUtilProvider,
      InjectProvider<ConfigProvider> configProviderProvider,
      InjectProvider<GetBtConnectionFailureUiModelUseCase> getBtConnectionFailureUiModelUseCaseProvider,
      InjectProvider<GetBaseSupportUrlByCountryUseCase> getBaseSupportUrlByCountryUseCaseProvider,
      InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider,
      InjectProvider<GetMobileDeviceTypeUseCase> getMobileDeviceTypeUseCaseProvider) {
    return new BtConnectionFailureFragment_MembersInjector(webUtilProvider, configProviderProvider, getBtConnectionFailureUiModelUseCaseProvider, getBaseSupportUrlByCountryUseCaseProvider, getReaderMarketingNameUseCaseProvider, getMobileDeviceTypeUseCaseProvider);
  }

  @Override
  public void injectMembers(BtConnectionFailureFragment instance) {
    injectWebUtil(instance, webUtilProvider.get());
    injectConfigProvider(instance, configProviderProvider.get());
    injectGetBtConnectionFailureUiModelUseCase(instance, getBtConnectionFailureUiModelUseCaseProvider.get());
    injectGetBaseSupportUrlByCountryUseCase(instance, getBaseSupportUrlByCountryUseCaseProvider.get());
    injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCaseProvider.get());
    injectGetMobileDeviceTypeUseCase(instance, getMobileDeviceTypeUseCaseProvider.get());
  }

  public static void injectWebUtil(BtConnectionFailureFragment instance, WebUtil webUtil) {
    instance.webUtil = webUtil;
  }

  public static void injectConfigProvider(BtConnectionFailureFragment instance, ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }

  public static void injectGetBtConnectionFailureUiModelUseCase(BtConnectionFailureFragment instance, GetBtConnectionFailureUiModelUseCase getBtConnectionFailureUiModelUseCase) {
    instance.getBtConnectionFailureUiModelUseCase = getBtConnectionFailureUiModelUseCase;
  }

  public static void injectGetBaseSupportUrlByCountryUseCase(BtConnectionFailureFragment instance, GetBaseSupportUrlByCountryUseCase getBaseSupportUrlByCountryUseCase) {
    instance.getBaseSupportUrlByCountryUseCase = getBaseSupportUrlByCountryUseCase;
  }

  public static void injectGetReaderMarketingNameUseCase(BtConnectionFailureFragment instance, GetReaderMarketingNameUseCase getReaderMarketingNameUseCase) {
    instance.getReaderMarketingNameUseCase = getReaderMarketingNameUseCase;
  }

  public static void injectGetMobileDeviceTypeUseCase(BtConnectionFailureFragment instance, GetMobileDeviceTypeUseCase getMobileDeviceTypeUseCase) {
    instance.getMobileDeviceTypeUseCase = getMobileDeviceTypeUseCase;
  }
}
