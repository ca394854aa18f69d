package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import yn.a_2;

/**
 * Builds a new ToggleBluetoothUseCase on every get() call.
 */
public final class ToggleBluetoothUseCase_Factory implements a_2 {
   private final a_2<BluetoothHelper> bluetoothHelperProvider;

   public ToggleBluetoothUseCase_Factory(a_2<BluetoothHelper> bluetoothHelperProvider) {
      this.bluetoothHelperProvider = bluetoothHelperProvider;
   }

   public static ToggleBluetoothUseCase_Factory create(a_2<BluetoothHelper> bluetoothHelperProvider) {
      return new ToggleBluetoothUseCase_Factory(bluetoothHelperProvider);
   }

   public static ToggleBluetoothUseCase newInstance(BluetoothHelper bluetoothHelper) {
      return new ToggleBluetoothUseCase(bluetoothHelper);
   }

   @Override
   public ToggleBluetoothUseCase get() {
      // The BluetoothHelper is taken from the supplier at the time of this call.
      return newInstance(bluetoothHelperProvider.get());
   }
}
