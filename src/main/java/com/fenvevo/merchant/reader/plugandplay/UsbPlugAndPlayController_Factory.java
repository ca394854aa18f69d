/*
 * Builds UsbPlugAndPlayController objects from seven providers: feature flags, config, the solo
 * USB identifier, the toast helper, the connect and permission-check use cases, and a coroutine
 * dispatcher provider. Construction and create only store the providers. get resolves all seven,
 * in the order of its parameters, and passes them to newInstance, which calls the controller
 * constructor. Three of the dependencies have their own factories in this package, so one get can
 * build a whole small tree of objects.
 */
package com.fenvevo.merchant.reader.plugandplay;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;

import inject.InjectProvider;

public final class UsbPlugAndPlayController_Factory implements InjectProvider<UsbPlugAndPlayController> {
  private final InjectProvider<FeatureUtils> featureUtilsProvider;

  private final InjectProvider<ConfigProvider> configProvider;

  private final InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider;

  /**
   * If this provider is UsbPlugAndPlayToastHelper_Factory, the toast helper gets its own
   * dispatcher, resolved separately from the controller's dispatcherProvider.
   */
  private final InjectProvider<UsbPlugAndPlayToastHelper> toastHelperProvider;

  /**
   * If this provider is ConnectUSBCardReaderUseCase_Factory, resolving it also builds that use
   * case's toggle and payment-option dependencies.
   */
  private final InjectProvider<ConnectUSBCardReaderUseCase> connectUSBCardReaderUseCaseProvider;

  /**
   * If this provider is CheckUsbPermissionsUseCase_Factory, each get here builds a new
   * permission-check use case.
   */
  private final InjectProvider<CheckUsbPermissionsUseCase> checkUsbPermissionsUseCaseProvider;

  private final InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider;

  public UsbPlugAndPlayController_Factory(InjectProvider<FeatureUtils> featureUtilsProvider,
      InjectProvider<ConfigProvider> configProvider,
      InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      InjectProvider<UsbPlugAndPlayToastHelper> toastHelperProvider,
      InjectProvider<ConnectUSBCardReaderUseCase> connectUSBCardReaderUseCaseProvider,
      InjectProvider<CheckUsbPermissionsUseCase> checkUsbPermissionsUseCaseProvider,
      InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.featureUtilsProvider = featureUtilsProvider;
    this.configProvider = configProvider;
    this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
    this.toastHelperProvider = toastHelperProvider;
    this.connectUSBCardReaderUseCaseProvider = connectUSBCardReaderUseCaseProvider;
    this.checkUsbPermissionsUseCaseProvider = checkUsbPermissionsUseCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public UsbPlugAndPlayController get() {
    // This factory does no caching. Worked case: with the sibling factories wired in, one call
    // builds six objects: the controller, the toast helper, the connect use case, the toggle use
    // case, the payment-option use case and the permission-check use case.
    return newInstance(featureUtilsProvider.get(), configProvider.get(), soloUsbIdentifierProvider.get(), toastHelperProvider.get(), connectUSBCardReaderUseCaseProvider.get(), checkUsbPermissionsUseCaseProvider.get(), dispatcherProvider.get());
  }

  public static UsbPlugAndPlayController_Factory create(
      InjectProvider<FeatureUtils> featureUtilsProvider, InjectProvider<ConfigProvider> configProvider,
      InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      InjectProvider<UsbPlugAndPlayToastHelper> toastHelperProvider,
      InjectProvider<ConnectUSBCardReaderUseCase> connectUSBCardReaderUseCaseProvider,
      InjectProvider<CheckUsbPermissionsUseCase> checkUsbPermissionsUseCaseProvider,
      InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new UsbPlugAndPlayController_Factory(featureUtilsProvider, configProvider, soloUsbIdentifierProvider, toastHelperProvider, connectUSBCardReaderUseCaseProvider, checkUsbPermissionsUseCaseProvider, dispatcherProvider);
  }

  /**
   * Lets callers that already hold all seven dependencies build a controller without any
   * providers.
   */
  public static UsbPlugAndPlayController newInstance(FeatureUtils featureUtils,
      ConfigProvider configProvider, SoloUsbIdentifier soloUsbIdentifier,
      UsbPlugAndPlayToastHelper toastHelper,
      ConnectUSBCardReaderUseCase connectUSBCardReaderUseCase,
      CheckUsbPermissionsUseCase checkUsbPermissionsUseCase,
      CoroutinesDispatcherProvider dispatcher) {
    return new UsbPlugAndPlayController(featureUtils, configProvider, soloUsbIdentifier, toastHelper, connectUSBCardReaderUseCase, checkUsbPermissionsUseCase, dispatcher);
  }
}
