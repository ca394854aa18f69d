/*
 * Assembles UsbDiscoveryController from seven providers: the Android context, the system
 * UsbManager, an event bus wrapper, reader OS utilities, a SoloUsbIdentifier, a USB permission
 * check and coroutine dispatchers. The constructor and create() only store the providers, so no
 * dependency is touched while the factory is built. get() then pulls all seven and passes them to
 * the controller constructor in a fixed order. newInstance is the direct path for callers that
 * already hold the dependencies.
 */
package com.fenvevo.merchant.reader.controllers;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;

import inject.InjectProvider;

public final class UsbDiscoveryController_Factory implements InjectProvider {
  private final InjectProvider<Context> contextProvider;

  /**
   * Yields the platform UsbManager; because a provider is held, the system service is not looked
   * up until get() runs.
   */
  private final InjectProvider<UsbManager> usbManagerProvider;

  private final InjectProvider<EventBusWrapper> eventBusWrapperProvider;

  private final InjectProvider<ReaderOSUtils> readerOsUtilsProvider;

  private final InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider;

  /**
   * The field carries a UseCase suffix that the CheckUsbPermissions type lacks; it feeds the
   * checkUsbPermissionsUseCase slot of the constructor.
   */
  private final InjectProvider<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider;

  /**
   * This is a provider of a dispatcher provider: get() unwraps one level, so the controller
   * receives the CoroutinesDispatcherProvider object itself rather than a dispatcher.
   */
  private final InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider;

  public UsbDiscoveryController_Factory(InjectProvider<Context> contextProvider,
      InjectProvider<UsbManager> usbManagerProvider,
      InjectProvider<EventBusWrapper> eventBusWrapperProvider,
      InjectProvider<ReaderOSUtils> readerOsUtilsProvider,
      InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      InjectProvider<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider,
      InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.usbManagerProvider = usbManagerProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.readerOsUtilsProvider = readerOsUtilsProvider;
    this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
    this.checkUsbPermissionsUseCaseProvider = checkUsbPermissionsUseCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static UsbDiscoveryController_Factory create(
      InjectProvider<Context> contextProvider,
      InjectProvider<UsbManager> usbManagerProvider,
      InjectProvider<EventBusWrapper> eventBusWrapperProvider,
      InjectProvider<ReaderOSUtils> readerOsUtilsProvider,
      InjectProvider<SoloUsbIdentifier> soloUsbIdentifierProvider,
      InjectProvider<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider,
      InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new UsbDiscoveryController_Factory(contextProvider, usbManagerProvider, eventBusWrapperProvider, readerOsUtilsProvider, soloUsbIdentifierProvider, checkUsbPermissionsUseCaseProvider, dispatcherProvider);
  }

  /**
   * Maps one to one onto the controller constructor. Adding a dependency means changing this
   * signature, the fields, the factory constructor, create() and get() together, keeping the same
   * order everywhere.
   */
  public static UsbDiscoveryController newInstance(Context context, UsbManager usbManager,
      EventBusWrapper eventBusWrapper, ReaderOSUtils readerOSUtils,
      SoloUsbIdentifier soloUsbIdentifier, CheckUsbPermissions checkUsbPermissionsUseCase,
      CoroutinesDispatcherProvider dispatcherProvider) {
    return new UsbDiscoveryController(context, usbManager, eventBusWrapper, readerOSUtils, soloUsbIdentifier, checkUsbPermissionsUseCase, dispatcherProvider);
  }

  /**
   * Each call resolves all seven providers left to right and returns a new controller. Any sharing
   * between controllers comes only from what the providers hand back.
   */
  @Override
  public UsbDiscoveryController get() {
    return newInstance(contextProvider.get(), usbManagerProvider.get(), eventBusWrapperProvider.get(), readerOsUtilsProvider.get(), soloUsbIdentifierProvider.get(), checkUsbPermissionsUseCaseProvider.get(), dispatcherProvider.get());
  }
}
