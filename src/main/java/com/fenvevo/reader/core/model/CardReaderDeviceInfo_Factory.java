/*
 * Builds CardReaderDeviceInfo objects from nine separately supplied values: device id, battery
 * level, serial number, string and integer firmware versions, base firmware version, Bluetooth
 * firmware version, device name and ConnectionMode. get pulls one value from each provider and
 * passes them, in constructor order, to newInstance, which calls the constructor. Several
 * providers share a type, so the compiler cannot catch two of them swapped.
 */
package com.fenvevo.reader.core.model;

import com.fenvevo.reader.core.Devices.CardReaderDevice;

import javax.inject.Provider;

public final class CardReaderDeviceInfo_Factory implements Provider<CardReaderDeviceInfo> {
  private final Provider<CardReaderDevice.DeviceId> deviceIdProvider;

  /**
   * Typed Provider<Integer>, but newInstance takes batteryLevel as a primitive int, so get unboxes
   * the value and throws NullPointerException if this provider returns null.
   */
  private final Provider<Integer> batteryLevelProvider;

  /**
   * One of four String providers, with firmwareVersionString, bluetoothFirmwareVersion and
   * deviceName; their positions in get must match the constructor by hand, because swapping two
   * still compiles.
   */
  private final Provider<String> serialNumberProvider;

  private final Provider<String> firmwareVersionStringProvider;

  /**
   * Unlike batteryLevel, this value and baseFirmwareVersion stay boxed Integer all the way to the
   * constructor, so a null passes through here without an exception.
   */
  private final Provider<Integer> firmwareVersionIntProvider;

  private final Provider<Integer> baseFirmwareVersionProvider;

  private final Provider<String> bluetoothFirmwareVersionProvider;

  private final Provider<String> deviceNameProvider;

  private final Provider<ConnectionMode> connectionModeProvider;

  public CardReaderDeviceInfo_Factory(
      Provider<CardReaderDevice.DeviceId> deviceIdProvider,
      Provider<Integer> batteryLevelProvider,
      Provider<String> serialNumberProvider,
      Provider<String> firmwareVersionStringProvider,
      Provider<Integer> firmwareVersionIntProvider,
      Provider<Integer> baseFirmwareVersionProvider,
      Provider<String> bluetoothFirmwareVersionProvider,
      Provider<String> deviceNameProvider,
      Provider<ConnectionMode> connectionModeProvider) {
    this.deviceIdProvider = deviceIdProvider;
    this.batteryLevelProvider = batteryLevelProvider;
    this.serialNumberProvider = serialNumberProvider;
    this.firmwareVersionStringProvider = firmwareVersionStringProvider;
    this.firmwareVersionIntProvider = firmwareVersionIntProvider;
    this.baseFirmwareVersionProvider = baseFirmwareVersionProvider;
    this.bluetoothFirmwareVersionProvider = bluetoothFirmwareVersionProvider;
    this.deviceNameProvider = deviceNameProvider;
    this.connectionModeProvider = connectionModeProvider;
  }

  public static CardReaderDeviceInfo_Factory create(
      Provider<CardReaderDevice.DeviceId> deviceIdProvider,
      Provider<Integer> batteryLevelProvider,
      Provider<String> serialNumberProvider,
      Provider<String> firmwareVersionStringProvider,
      Provider<Integer> firmwareVersionIntProvider,
      Provider<Integer> baseFirmwareVersionProvider,
      Provider<String> bluetoothFirmwareVersionProvider,
      Provider<String> deviceNameProvider,
      Provider<ConnectionMode> connectionModeProvider) {
    return new CardReaderDeviceInfo_Factory(
        deviceIdProvider,
        batteryLevelProvider,
        serialNumberProvider,
        firmwareVersionStringProvider,
        firmwareVersionIntProvider,
        baseFirmwareVersionProvider,
        bluetoothFirmwareVersionProvider,
        deviceNameProvider,
        connectionModeProvider);
  }

  public static CardReaderDeviceInfo newInstance(
      CardReaderDevice.DeviceId deviceId,
      int batteryLevel,
      String serialNumber,
      String firmwareVersionString,
      Integer firmwareVersionInt,
      Integer baseFirmwareVersion,
      String bluetoothFirmwareVersion,
      String deviceName,
      ConnectionMode connectionMode) {
    return new CardReaderDeviceInfo(
        deviceId,
        batteryLevel,
        serialNumber,
        firmwareVersionString,
        firmwareVersionInt,
        baseFirmwareVersion,
        bluetoothFirmwareVersion,
        deviceName,
        connectionMode);
  }

  @Override
  public CardReaderDeviceInfo get() {
    // Example: a battery provider returning Integer 80 reaches the constructor as the int 80,
    // while a firmware version provider returning null reaches it as null.
    return newInstance(
        deviceIdProvider.get(),
        batteryLevelProvider.get(),
        serialNumberProvider.get(),
        firmwareVersionStringProvider.get(),
        firmwareVersionIntProvider.get(),
        baseFirmwareVersionProvider.get(),
        bluetoothFirmwareVersionProvider.get(),
        deviceNameProvider.get(),
        connectionModeProvider.get());
  }
}
