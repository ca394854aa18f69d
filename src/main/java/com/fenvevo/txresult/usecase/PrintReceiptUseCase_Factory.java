/*
 * Dagger Provider for PrintReceiptUseCase. It keeps five providers: application context, receipt
 * printing API, permission helper, event bus wrapper and coroutine dispatcher holder. Each get
 * resolves all five in that order and hands them through newInstance to the use case constructor,
 * so every call returns a new use case. The constructor, create and newInstance all take the five
 * arguments in the same order.
 */
package com.fenvevo.txresult.usecase;

import android.content.Context;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;

import javax.inject.Provider;

public final class PrintReceiptUseCase_Factory implements Provider<PrintReceiptUseCase> {
  /**
   * Whatever Context this provider returns goes straight into the use case, so the binding alone
   * decides which context the use case holds.
   */
  private final Provider<Context> applicationContextProvider;

  /**
   * The field is named for a printer but holds a ReceiptPrintingHelperApi provider; the matching
   * newInstance parameter is printerApi.
   */
  private final Provider<ReceiptPrintingHelperApi> printerApiProvider;

  private final Provider<PermissionUtils> permissionUtilsProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  /**
   * Its get returns a CoroutinesDispatcherProvider object, not a dispatcher, despite the field
   * name.
   */
  private final Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  public PrintReceiptUseCase_Factory(Provider<Context> applicationContextProvider,
      Provider<ReceiptPrintingHelperApi> printerApiProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.printerApiProvider = printerApiProvider;
    this.permissionUtilsProvider = permissionUtilsProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
  }

  public static PrintReceiptUseCase_Factory create(
      Provider<Context> applicationContextProvider,
      Provider<ReceiptPrintingHelperApi> printerApiProvider,
      Provider<PermissionUtils> permissionUtilsProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new PrintReceiptUseCase_Factory(applicationContextProvider, printerApiProvider, permissionUtilsProvider, eventBusWrapperProvider, coroutinesDispatcherProvider);
  }

  public static PrintReceiptUseCase newInstance(Context applicationContext,
      ReceiptPrintingHelperApi printerApi, PermissionUtils permissionUtils, EventBusWrapper eventBusWrapper,
      CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new PrintReceiptUseCase(applicationContext, printerApi, permissionUtils, eventBusWrapper, coroutinesDispatcherProvider);
  }

  @Override
  public PrintReceiptUseCase get() {
    // A new PrintReceiptUseCase is created per call. Two consumers that each call get, such as the
    // setup use case and the success view model factory, receive separate instances unless the
    // binding is scoped.
    return newInstance(applicationContextProvider.get(), printerApiProvider.get(), permissionUtilsProvider.get(), eventBusWrapperProvider.get(), coroutinesDispatcherProvider.get());
  }
}
