/*
 * Builds ToggleBluetoothUseCase objects, each constructed with the BluetoothHelper that a wrapped
 * javax.inject.Provider returns at get() time.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import javax.inject.Provider;

public final class ToggleBluetoothUseCase_Factory implements Provider {
   private final Provider<BluetoothHelper> bluetoothHelperProvider;

   public ToggleBluetoothUseCase_Factory(Provider<BluetoothHelper> bluetoothHelperProvider) {
      this.bluetoothHelperProvider = bluetoothHelperProvider;
   }

   public static ToggleBluetoothUseCase_Factory create(Provider<BluetoothHelper> bluetoothHelperProvider) {
      return new ToggleBluetoothUseCase_Factory(bluetoothHelperProvider);
   }

   /**
    * Static path for callers that already hold a BluetoothHelper.
    */
   public static ToggleBluetoothUseCase newInstance(BluetoothHelper bluetoothHelper) {
      return new ToggleBluetoothUseCase(bluetoothHelper);
   }

   /**
    * Not cached: every call fetches a BluetoothHelper from the provider and returns a new use case
    * around it.
    */
   @Override
   public ToggleBluetoothUseCase get() {
      return newInstance(bluetoothHelperProvider.get());
   }
}
