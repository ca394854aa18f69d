/*
 * A cancellable step shown while Bluetooth is off. Its PaymentParams stays private, because
 * BluetoothDisabledState exposes no config or reader info.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.PaymentParams
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.ReaderState.BluetoothDisabledState

internal class BluetoothDisabled(private val info: PaymentParams, override val transaction: Transaction) :
    BluetoothDisabledState,
    HasTransaction, ReaderStateMachine.CancellableState {
        override fun toString(): String = "BluetoothDisabled"
    }
