package com.fenvevo.merchant.reader.troubleshooting.ui;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.util.WebUtil;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothSetupInstructionsUiModelUseCase;
import com.fenvevo.merchant.reader.usecase.GetBaseSupportUrlByCountryUseCase;

import dagger.MembersInjector;

import inject.InjectProvider;

/**
 * Fills the injected fields of a BluetoothSetupInstructionsFragment that already exists (written by hand: no
 * annotation processor runs in this build).
 */
public final class BluetoothSetupInstructionsFragment_MembersInjector implements MembersInjector<BluetoothSetupInstructionsFragment> {
  private final InjectProvider<WebUtil> webUtilProvider;

  private final InjectProvider<ConfigProvider> appConfigProviderProvider;

  private final InjectProvider<GetBluetoothSetupInstructionsUiModelUseCase> getBluetoothSetupInstructionsUiModelUseCaseProvider;

  private final InjectProvider<GetBaseSupportUrlByCountryUseCase> getBaseSupportUrlByCountryUseCaseProvider;

  public BluetoothSetupInstructionsFragment_MembersInjector(
      InjectProvider<WebUtil> webUtilProvider,
      InjectProvider<ConfigProvider> appConfigProviderProvider,
      InjectProvider<GetBluetoothSetupInstructionsUiModelUseCase> getBluetoothSetupInstructionsUiModelUseCaseProvider,
      InjectProvider<GetBaseSupportUrlByCountryUseCase> getBaseSupportUrlByCountryUseCaseProvider) {
    this.webUtilProvider = webUtilProvider;
    this.appConfigProviderProvider = appConfigProviderProvider;
    this.getBluetoothSetupInstructionsUiModelUseCaseProvider = getBluetoothSetupInstructionsUiModelUseCaseProvider;
    this.getBaseSupportUrlByCountryUseCaseProvider = getBaseSupportUrlByCountryUseCaseProvider;
  }

  public static MembersInjector<BluetoothSetupInstructionsFragment> create(
      InjectProvider<WebUtil> webUtilProvider,
      InjectProvider<ConfigProvider> appConfigProviderProvider,
      InjectProvider<GetBluetoothSetupInstructionsUiModelUseCase> getBluetoothSetupInstructionsUiModelUseCaseProvider,
      InjectProvider<GetBaseSupportUrlByCountryUseCase> getBaseSupportUrlByCountryUseCaseProvider) {
    return new BluetoothSetupInstructionsFragment_MembersInjector(webUtilProvider, appConfigProviderProvider, getBluetoothSetupInstructionsUiModelUseCaseProvider, getBaseSupportUrlByCountryUseCaseProvider);
  }

  @Override
  public void injectMembers(BluetoothSetupInstructionsFragment instance) {
    injectWebUtil(instance, webUtilProvider.get());
    injectAppConfigProvider(instance, appConfigProviderProvider.get());
    injectGetBluetoothSetupInstructionsUiModelUseCase(instance, getBluetoothSetupInstructionsUiModelUseCaseProvider.get());
    injectGetBaseSupportUrlByCountryUseCase(instance, getBaseSupportUrlByCountryUseCaseProvider.get());
  }

  public static void injectWebUtil(BluetoothSetupInstructionsFragment instance, WebUtil webUtil) {
    instance.webUtil = webUtil;
  }

  public static void injectAppConfigProvider(BluetoothSetupInstructionsFragment instance, ConfigProvider appConfigProvider) {
    instance.appConfigProvider = appConfigProvider;
  }

  public static void injectGetBluetoothSetupInstructionsUiModelUseCase(BluetoothSetupInstructionsFragment instance, GetBluetoothSetupInstructionsUiModelUseCase getBluetoothSetupInstructionsUiModelUseCase) {
    instance.getBluetoothSetupInstructionsUiModelUseCase = getBluetoothSetupInstructionsUiModelUseCase;
  }

  public static void injectGetBaseSupportUrlByCountryUseCase(BluetoothSetupInstructionsFragment instance, GetBaseSupportUrlByCountryUseCase getBaseSupportUrlByCountryUseCase) {
    instance.getBaseSupportUrlByCountryUseCase = getBaseSupportUrlByCountryUseCase;
  }
}
