/*
 * Builds SoloPrinterController from three providers: the use case that checks whether the printer
 * is connected, the use case that prints, and configuration. The print use case is itself built
 * from the connected-check use case (see PrintWithSoloPrinterUseCase_Factory), so one controller
 * can reach a connected check along two paths. Whether those paths lead to the same object depends
 * on what the providers return. The providers are held, not resolved, until get() is called.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase;

import inject.InjectProvider;

public final class SoloPrinterController_Factory implements InjectProvider {
  private final InjectProvider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider;

  private final InjectProvider<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider;

  /**
   * This is a provider of ConfigProvider, not the configuration itself; get() unwraps it once per
   * call and hands the ConfigProvider to the controller.
   */
  private final InjectProvider<ConfigProvider> configProvider;

  public SoloPrinterController_Factory(
      InjectProvider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider,
      InjectProvider<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider,
      InjectProvider<ConfigProvider> configProvider) {
    this.getIsSoloPrinterConnectedUseCaseProvider = getIsSoloPrinterConnectedUseCaseProvider;
    this.printWithSoloPrinterUseCaseProvider = printWithSoloPrinterUseCaseProvider;
    this.configProvider = configProvider;
  }

  public static SoloPrinterController_Factory create(
      InjectProvider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider,
      InjectProvider<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider,
      InjectProvider<ConfigProvider> configProvider) {
    return new SoloPrinterController_Factory(getIsSoloPrinterConnectedUseCaseProvider, printWithSoloPrinterUseCaseProvider, configProvider);
  }

  /**
   * The argument order must match the controller constructor: connected check, then printing, then
   * config.
   */
  public static SoloPrinterController newInstance(
      GetIsSoloPrinterConnectedUseCase getIsSoloPrinterConnectedUseCase,
      PrintWithSoloPrinterUseCase printWithSoloPrinterUseCase, ConfigProvider configProvider) {
    return new SoloPrinterController(getIsSoloPrinterConnectedUseCase, printWithSoloPrinterUseCase, configProvider);
  }

  /**
   * Resolves the three providers in that same order and returns a new controller each time; no
   * instance is reused across calls.
   */
  @Override
  public SoloPrinterController get() {
    return newInstance(getIsSoloPrinterConnectedUseCaseProvider.get(), printWithSoloPrinterUseCaseProvider.get(), configProvider.get());
  }
}
