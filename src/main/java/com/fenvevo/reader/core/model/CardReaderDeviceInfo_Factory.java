package com.fenvevo.reader.core.model;

import com.fenvevo.reader.core.Devices.CardReaderDevice;

import yn.a_2;

/**
 * Builds a new info object on every get(); values such as battery level are read when get() runs,
 * not when the factory is created.
 */
public final class CardReaderDeviceInfo_Factory implements a_2<CardReaderDeviceInfo> {
  private final a_2<CardReaderDevice.DeviceId> deviceIdProvider;

  private final a_2<Integer> batteryLevelProvider;

  private final a_2<String> serialNumberProvider;

  private final a_2<String> firmwareVersionStringProvider;

  private final a_2<Integer> firmwareVersionIntProvider;

  private final a_2<Integer> baseFirmwareVersionProvider;

  private final a_2<String> bluetoothFirmwareVersionProvider;

  private final a_2<String> deviceNameProvider;

  private final a_2<ConnectionMode> connectionModeProvider;

  /**
   * All nine providers are stored as given without checks, and get() reads each one once per call.
   */
  public CardReaderDeviceInfo_Factory(
      a_2<CardReaderDevice.DeviceId> deviceIdProvider,
      a_2<Integer> batteryLevelProvider,
      a_2<String> serialNumberProvider,
      a_2<String> firmwareVersionStringProvider,
      a_2<Integer> firmwareVersionIntProvider,
      a_2<Integer> baseFirmwareVersionProvider,
      a_2<String> bluetoothFirmwareVersionProvider,
      a_2<String> deviceNameProvider,
      a_2<ConnectionMode> connectionModeProvider) {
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
      a_2<CardReaderDevice.DeviceId> deviceIdProvider,
      a_2<Integer> batteryLevelProvider,
      a_2<String> serialNumberProvider,
      a_2<String> firmwareVersionStringProvider,
      a_2<Integer> firmwareVersionIntProvider,
      a_2<Integer> baseFirmwareVersionProvider,
      a_2<String> bluetoothFirmwareVersionProvider,
      a_2<String> deviceNameProvider,
      a_2<ConnectionMode> connectionModeProvider) {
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
    // Four String providers and three Integer providers sit side by side, and swapping two of the
    // same type still compiles, so keep this order matched to the constructor field by field.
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
