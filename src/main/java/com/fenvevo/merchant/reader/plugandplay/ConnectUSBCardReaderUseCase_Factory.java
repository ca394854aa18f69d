/*
 * Builds ConnectUSBCardReaderUseCase objects from four providers: CardReaderSetupController,
 * ToggleSoloUsbModeUseCase, EnableCardReaderPaymentOptionUseCase and EventBusWrapper. Two of these
 * dependencies are use cases whose factories sit in this package. create and the constructor only
 * store the providers. get resolves all four, in the order of its parameters, and passes them to
 * newInstance.
 */
package com.fenvevo.merchant.reader.plugandplay;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;

import inject.InjectProvider;

public final class ConnectUSBCardReaderUseCase_Factory implements InjectProvider<ConnectUSBCardReaderUseCase> {
  private final InjectProvider<CardReaderSetupController> cardReaderSetupControllerProvider;

  /**
   * If this provider is ToggleSoloUsbModeUseCase_Factory, every get here also builds a new toggle
   * use case from a freshly resolved Context.
   */
  private final InjectProvider<ToggleSoloUsbModeUseCase> toggleSoloUsbModeUseCaseProvider;

  /**
   * If this provider is EnableCardReaderPaymentOptionUseCase_Factory, every get here also builds a
   * new payment-option use case.
   */
  private final InjectProvider<EnableCardReaderPaymentOptionUseCase> enableCardReaderPaymentOptionUseCaseProvider;

  private final InjectProvider<EventBusWrapper> eventBusWrapperProvider;

  public ConnectUSBCardReaderUseCase_Factory(
      InjectProvider<CardReaderSetupController> cardReaderSetupControllerProvider,
      InjectProvider<ToggleSoloUsbModeUseCase> toggleSoloUsbModeUseCaseProvider,
      InjectProvider<EnableCardReaderPaymentOptionUseCase> enableCardReaderPaymentOptionUseCaseProvider,
      InjectProvider<EventBusWrapper> eventBusWrapperProvider) {
    this.cardReaderSetupControllerProvider = cardReaderSetupControllerProvider;
    this.toggleSoloUsbModeUseCaseProvider = toggleSoloUsbModeUseCaseProvider;
    this.enableCardReaderPaymentOptionUseCaseProvider = enableCardReaderPaymentOptionUseCaseProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  @Override
  public ConnectUSBCardReaderUseCase get() {
    // This factory does no caching. Worked case: with both sibling factories wired in, one call
    // creates three objects: the connect use case, the toggle use case and the payment-option use
    // case.
    return newInstance(cardReaderSetupControllerProvider.get(), toggleSoloUsbModeUseCaseProvider.get(), enableCardReaderPaymentOptionUseCaseProvider.get(), eventBusWrapperProvider.get());
  }

  public static ConnectUSBCardReaderUseCase_Factory create(
      InjectProvider<CardReaderSetupController> cardReaderSetupControllerProvider,
      InjectProvider<ToggleSoloUsbModeUseCase> toggleSoloUsbModeUseCaseProvider,
      InjectProvider<EnableCardReaderPaymentOptionUseCase> enableCardReaderPaymentOptionUseCaseProvider,
      InjectProvider<EventBusWrapper> eventBusWrapperProvider) {
    return new ConnectUSBCardReaderUseCase_Factory(cardReaderSetupControllerProvider, toggleSoloUsbModeUseCaseProvider, enableCardReaderPaymentOptionUseCaseProvider, eventBusWrapperProvider);
  }

  public static ConnectUSBCardReaderUseCase newInstance(
      CardReaderSetupController cardReaderSetupController,
      ToggleSoloUsbModeUseCase toggleSoloUsbModeUseCase,
      EnableCardReaderPaymentOptionUseCase enableCardReaderPaymentOptionUseCase,
      EventBusWrapper eventBusWrapper) {
    return new ConnectUSBCardReaderUseCase(cardReaderSetupController, toggleSoloUsbModeUseCase, enableCardReaderPaymentOptionUseCase, eventBusWrapper);
  }
}
