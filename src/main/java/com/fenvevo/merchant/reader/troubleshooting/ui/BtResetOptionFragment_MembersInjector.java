package com.fenvevo.merchant.reader.troubleshooting.ui;

import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtResetOptionUiModelUseCase;
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase;
import com.fenvevo.merchant.reader.usecase.ToggleBluetoothUseCase;

import dagger.MembersInjector;

import inject.InjectProvider;

/**
 * Fills the injected fields of a BtResetOptionFragment that already exists (written by hand: no
 * annotation processor runs in this build).
 */
public final class BtResetOptionFragment_MembersInjector implements MembersInjector<BtResetOptionFragment> {
  private final InjectProvider<GetBtResetOptionUiModelUseCase> getBtResetOptionUiModelUseCaseProvider;

  private final InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider;

  private final InjectProvider<ToggleBluetoothUseCase> toggleBluetoothUseCaseProvider;

  private final InjectProvider<BluetoothHelper> bluetoothHelperProvider;

  private final InjectProvider<BluetoothStateChangeHelper> bluetoothStateChangeHelperProvider;

  public BtResetOptionFragment_MembersInjector(
      InjectProvider<GetBtResetOptionUiModelUseCase> getBtResetOptionUiModelUseCaseProvider,
      InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider,
      InjectProvider<ToggleBluetoothUseCase> toggleBluetoothUseCaseProvider,
      InjectProvider<BluetoothHelper> bluetoothHelperProvider,
      InjectProvider<BluetoothStateChangeHelper> bluetoothStateChangeHelperProvider) {
    this.getBtResetOptionUiModelUseCaseProvider = getBtResetOptionUiModelUseCaseProvider;
    this.getReaderMarketingNameUseCaseProvider = getReaderMarketingNameUseCaseProvider;
    this.toggleBluetoothUseCaseProvider = toggleBluetoothUseCaseProvider;
    this.bluetoothHelperProvider = bluetoothHelperProvider;
    this.bluetoothStateChangeHelperProvider = bluetoothStateChangeHelperProvider;
  }

  public static MembersInjector<BtResetOptionFragment> create(
      InjectProvider<GetBtResetOptionUiModelUseCase> getBtResetOptionUiModelUseCaseProvider,
      InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider,
      InjectProvider<ToggleBluetoothUseCase> toggleBluetoothUseCaseProvider,
      InjectProvider<BluetoothHelper> bluetoothHelperProvider,
      InjectProvider<BluetoothStateChangeHelper> bluetoothStateChangeHelperProvider) {
    return new BtResetOptionFragment_MembersInjector(getBtResetOptionUiModelUseCaseProvider, getReaderMarketingNameUseCaseProvider, toggleBluetoothUseCaseProvider, bluetoothHelperProvider, bluetoothStateChangeHelperProvider);
  }

  @Override
  public void injectMembers(BtResetOptionFragment instance) {
    injectGetBtResetOptionUiModelUseCase(instance, getBtResetOptionUiModelUseCaseProvider.get());
    injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCaseProvider.get());
    injectToggleBluetoothUseCase(instance, toggleBluetoothUseCaseProvider.get());
    injectBluetoothHelper(instance, bluetoothHelperProvider.get());
    injectBluetoothStateChangeHelper(instance, bluetoothStateChangeHelperProvider.get());
  }

  public static void injectGetBtResetOptionUiModelUseCase(BtResetOptionFragment instance, GetBtResetOptionUiModelUseCase getBtResetOptionUiModelUseCase) {
    instance.getBtResetOptionUiModelUseCase = getBtResetOptionUiModelUseCase;
  }

  public static void injectGetReaderMarketingNameUseCase(BtResetOptionFragment instance, GetReaderMarketingNameUseCase getReaderMarketingNameUseCase) {
    instance.getReaderMarketingNameUseCase = getReaderMarketingNameUseCase;
  }

  public static void injectToggleBluetoothUseCase(BtResetOptionFragment instance, ToggleBluetoothUseCase toggleBluetoothUseCase) {
    instance.toggleBluetoothUseCase = toggleBluetoothUseCase;
  }

  public static void injectBluetoothHelper(BtResetOptionFragment instance, BluetoothHelper bluetoothHelper) {
    instance.bluetoothHelper = bluetoothHelper;
  }

  public static void injectBluetoothStateChangeHelper(BtResetOptionFragment instance, BluetoothStateChangeHelper bluetoothStateChangeHelper) {
    instance.bluetoothStateChangeHelper = bluetoothStateChangeHelper;
  }
}
