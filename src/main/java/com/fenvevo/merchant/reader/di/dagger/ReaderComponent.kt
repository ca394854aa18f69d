package com.fenvevo.merchant.reader.di.dagger

import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.di.BaseCommonComponent
import com.fenvevo.merchant.reader.ReaderModuleCoreState
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction
import com.fenvevo.merchant.reader.presenter.ReceiptPresenter
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetHomeFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.PinPlusBtToggleFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundFragment
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderSelectionFragment
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity
import com.fenvevo.merchant.reader.ui.activities.PaymentSettingsActivity
import com.fenvevo.merchant.reader.ui.adapters.ListSelectionAdapter
import com.fenvevo.merchant.reader.ui.adapters.PaymentSettingAdapter
import com.fenvevo.merchant.reader.ui.animations.CheckoutAnimationController
import com.fenvevo.merchant.reader.ui.fragments.ApplicationSelectionFragment
import com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment
import com.fenvevo.merchant.reader.ui.fragments.ListSelectionFragment
import com.fenvevo.merchant.reader.ui.fragments.PaymentSettingsFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBluetoothDiscoveryFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBtMoreHelpFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusErrorFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadFailedFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadOngoingFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusOverlayPageFragment
import com.fenvevo.merchant.reader.ui.fragments.PinPlusSelectBtSmartDiscoveryFragment
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment
import com.fenvevo.merchant.reader.ui.fragments.SignatureFragment
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment
import com.fenvevo.merchant.reader.ui.views.ClearableAutoCompleteTextView
import com.fenvevo.txresult.api.di.dagger.TxResultComponent

/**
 * The reader SDK's graph as its screens and helpers see it: both ReaderAppSingletonComponent and
 * ReaderSDKSingletonComponent implement it, and DaggerHandler hands it to the base screens
 * (BaseCommonComponent) and to the transaction result screens (TxResultComponent).
 */
interface ReaderComponent : BaseCommonComponent, TxResultComponent, SumUpHelperComponent {
    fun inject(applicationSelectionFragment: ApplicationSelectionFragment)
    fun inject(autoReceiptSettingsActivity: AutoReceiptSettingsActivity)
    fun inject(bluetoothResetInstructionsFragment: BluetoothResetInstructionsFragment)
    fun inject(bluetoothSetupInstructionsFragment: BluetoothSetupInstructionsFragment)
    fun inject(btConnectionFailureFragment: BtConnectionFailureFragment)
    fun inject(btResetHomeFragment: BtResetHomeFragment)
    fun inject(btResetOptionFragment: BtResetOptionFragment)
    fun inject(btTroubleshootingActivity: BtTroubleshootingActivity)
    fun inject(btTroubleshootingFragment: BtTroubleshootingFragment)
    fun inject(cardReaderPageActivity: CardReaderPageActivity)
    fun inject(cardReaderPaymentAPIDrivenPageActivity: CardReaderPaymentAPIDrivenPageActivity)
    fun inject(cardReaderPaymentFragment: CardReaderPaymentFragment)
    fun inject(cardReaderSetupActivity: CardReaderSetupActivity)
    fun inject(checkoutAnimationController: CheckoutAnimationController)
    fun inject(clearableAutoCompleteTextView: ClearableAutoCompleteTextView)
    fun inject(listSelectionAdapter: ListSelectionAdapter)
    fun inject(viewHolder: ListSelectionAdapter.ViewHolder)
    fun inject(listSelectionFragment: ListSelectionFragment)
    fun inject(loginActivity: LoginActivity)
    fun inject(paymentSettingAdapter: PaymentSettingAdapter)
    fun inject(paymentSettingsActivity: PaymentSettingsActivity)
    fun inject(paymentSettingsFragment: PaymentSettingsFragment)
    fun inject(pinPlusBluetoothDiscoveryFragment: PinPlusBluetoothDiscoveryFragment)
    fun inject(pinPlusBtMoreHelpFragment: PinPlusBtMoreHelpFragment)
    fun inject(pinPlusBtToggleFragment: PinPlusBtToggleFragment)
    fun inject(pinPlusErrorFragment: PinPlusErrorFragment)
    fun inject(pinPlusFirmwareUploadFailedFragment: PinPlusFirmwareUploadFailedFragment)
    fun inject(pinPlusFirmwareUploadOngoingFragment: PinPlusFirmwareUploadOngoingFragment)
    fun inject(pinPlusOverlayPageFragment: PinPlusOverlayPageFragment)
    fun inject(pinPlusSelectBtSmartDiscoveryFragment: PinPlusSelectBtSmartDiscoveryFragment)
    fun inject(readCardFragment: ReadCardFragment)
    fun inject(readerModuleCoreState: ReaderModuleCoreState)
    fun inject(readerNotFoundFragment: ReaderNotFoundFragment)
    fun inject(readerSelectionFragment: ReaderSelectionFragment)
    fun inject(readerTroubleshootingActivity: ReaderTroubleshootingActivity)
    fun inject(receiptPresenter: ReceiptPresenter)
    fun inject(rpcAction: rpcAction)
    fun inject(signatureFragment: SignatureFragment)
    fun inject(soloUsbIdentifier: SoloUsbIdentifier)
    fun inject(sSOLoginActivity: SSOLoginActivity)
    fun inject(stopAutoReceiptsNotificationModal: StopAutoReceiptsNotificationModal)
    fun inject(sumUpBtSmartScanner: SumUpBtSmartScanner)
    fun inject(txFailedFragment: TxFailedFragment)
    fun inject(txSuccessFragment: TxSuccessFragment)
    fun inject(userDetailsProvider: UserDetailsProvider)
}
