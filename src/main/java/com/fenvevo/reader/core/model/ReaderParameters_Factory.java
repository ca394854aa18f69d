package com.fenvevo.reader.core.model;

import java.util.UUID;

import yn.a_2;

/**
 * Each get() constructs a new ReaderParameters from the providers' current values.
 */
public final class ReaderParameters_Factory implements a_2<ReaderParameters> {
  private final a_2<ConnectionMode> connectionModeProvider;

  private final a_2<UUID> serviceUUIDProvider;

  private final a_2<String> addressProvider;

  private final a_2<String> bluetoothNameProvider;

  private final a_2<Boolean> isWubleReaderProvider;

  private final a_2<Boolean> isPinCSRProvider;

  private final a_2<Boolean> isPinLiteProvider;

  private final a_2<Boolean> isPinClessProvider;

  /**
   * The providers are stored unchecked; a null provider fails only when get() reaches it.
   */
  public ReaderParameters_Factory(
      a_2<ConnectionMode> connectionModeProvider,
      a_2<UUID> serviceUUIDProvider,
      a_2<String> addressProvider,
      a_2<String> bluetoothNameProvider,
      a_2<Boolean> isWubleReaderProvider,
      a_2<Boolean> isPinCSRProvider,
      a_2<Boolean> isPinLiteProvider,
      a_2<Boolean> isPinClessProvider) {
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
      a_2<ConnectionMode> connectionModeProvider,
      a_2<UUID> serviceUUIDProvider,
      a_2<String> addressProvider,
      a_2<String> bluetoothNameProvider,
      a_2<Boolean> isWubleReaderProvider,
      a_2<Boolean> isPinCSRProvider,
      a_2<Boolean> isPinLiteProvider,
      a_2<Boolean> isPinClessProvider) {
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
    // Four Boolean providers and two String providers sit next to each other, and a swap between
    // same-typed ones compiles, so keep this order matched to the constructor.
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
