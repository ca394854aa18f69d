/*
 * Builds ReaderParameters values that hold a ConnectionMode, a service UUID, an address, a
 * Bluetooth name and four boolean flags. get reads every provider once per call and forwards the
 * results, in constructor order, to newInstance, which calls the ReaderParameters constructor.
 */
package com.fenvevo.reader.core.model;

import java.util.UUID;

import javax.inject.Provider;

public final class ReaderParameters_Factory implements Provider<ReaderParameters> {
  private final Provider<ConnectionMode> connectionModeProvider;

  private final Provider<UUID> serviceUUIDProvider;

  /**
   * addressProvider and bluetoothNameProvider are both Provider<String>, so only their order in
   * get keeps the address from landing in the name slot.
   */
  private final Provider<String> addressProvider;

  private final Provider<String> bluetoothNameProvider;

  /**
   * The four flag providers are Provider<Boolean>, but newInstance takes primitive booleans, so
   * get unboxes each value and throws NullPointerException if any flag provider returns null.
   */
  private final Provider<Boolean> isWubleReaderProvider;

  private final Provider<Boolean> isPinCSRProvider;

  private final Provider<Boolean> isPinLiteProvider;

  private final Provider<Boolean> isPinClessProvider;

  public ReaderParameters_Factory(
      Provider<ConnectionMode> connectionModeProvider,
      Provider<UUID> serviceUUIDProvider,
      Provider<String> addressProvider,
      Provider<String> bluetoothNameProvider,
      Provider<Boolean> isWubleReaderProvider,
      Provider<Boolean> isPinCSRProvider,
      Provider<Boolean> isPinLiteProvider,
      Provider<Boolean> isPinClessProvider) {
    this.connectionModeProvider = connectionModeProvider;
    this.serviceUUIDProvider = serviceUUIDProvider;
    this.addressProvider = addressProvider;
    this.bluetoothNameProvider = bluetoothNameProvider;
    this.isWubleReaderProvider = isWubleReaderProvider;
    this.isPinCSRProvider = isPinCSRProvider;
    this.isPinLiteProvider = isPinLiteProvider;
    this.isPinClessProvider = isPinClessProvider;
  }

  public static ReaderParameters_Factory create(
      Provider<ConnectionMode> connectionModeProvider,
      Provider<UUID> serviceUUIDProvider,
      Provider<String> addressProvider,
      Provider<String> bluetoothNameProvider,
      Provider<Boolean> isWubleReaderProvider,
      Provider<Boolean> isPinCSRProvider,
      Provider<Boolean> isPinLiteProvider,
      Provider<Boolean> isPinClessProvider) {
    return new ReaderParameters_Factory(
        connectionModeProvider,
        serviceUUIDProvider,
        addressProvider,
        bluetoothNameProvider,
        isWubleReaderProvider,
        isPinCSRProvider,
        isPinLiteProvider,
        isPinClessProvider);
  }

  public static ReaderParameters newInstance(
      ConnectionMode connectionMode,
      UUID serviceUUID,
      String address,
      String bluetoothName,
      boolean isWubleReader,
      boolean isPinCSR,
      boolean isPinLite,
      boolean isPinCless) {
    return new ReaderParameters(
        connectionMode,
        serviceUUID,
        address,
        bluetoothName,
        isWubleReader,
        isPinCSR,
        isPinLite,
        isPinCless);
  }

  @Override
  public ReaderParameters get() {
    // Example: flag providers returning TRUE, FALSE, FALSE, FALSE reach the constructor as
    // isWubleReader true and isPinCSR, isPinLite and isPinCless false.
    return newInstance(
        connectionModeProvider.get(),
        serviceUUIDProvider.get(),
        addressProvider.get(),
        bluetoothNameProvider.get(),
        isWubleReaderProvider.get(),
        isPinCSRProvider.get(),
        isPinLiteProvider.get(),
        isPinClessProvider.get());
  }
}
