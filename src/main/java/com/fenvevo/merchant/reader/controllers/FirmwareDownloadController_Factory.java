/*
 * Supplies FirmwareDownloadController instances, each built around a NetworkUtils taken from the
 * stored provider when get() runs; newInstance skips the provider for callers that already have
 * one.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.merchant.reader.util.NetworkUtils;

import inject.InjectProvider;

public final class FirmwareDownloadController_Factory implements InjectProvider {
  private final InjectProvider<NetworkUtils> networkUtilsProvider;

  public FirmwareDownloadController_Factory(InjectProvider<NetworkUtils> networkUtilsProvider) {
    this.networkUtilsProvider = networkUtilsProvider;
  }

  public static FirmwareDownloadController_Factory create(
      InjectProvider<NetworkUtils> networkUtilsProvider) {
    return new FirmwareDownloadController_Factory(networkUtilsProvider);
  }

  public static FirmwareDownloadController newInstance(NetworkUtils networkUtils) {
    return new FirmwareDownloadController(networkUtils);
  }

  /**
   * Nothing is cached here, so every call constructs a new controller.
   */
  @Override
  public FirmwareDownloadController get() {
    return newInstance(networkUtilsProvider.get());
  }
}
