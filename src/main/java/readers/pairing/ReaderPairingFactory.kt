/*
 * Produces pairing stores. The companion create passes its arguments to
 * DefaultReaderPairingFactory unchanged and in the same order.
 */
package readers.pairing

import app.storage.KeyStorage
import analytics2.AnalyticsTracker
import bluetooth.BluetoothManager2
import cardreader.BluetoothController
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import app.usb.UsbManager2
import readers.ReadersManager
import state.observable.Observable
import ui.EventsLoop

interface ReaderPairingFactory {
    fun createReadersManager(): ReaderPairingStore

    companion object {
        /**
         * Each call returns a new factory. readerConnectionAvailabilityChecker may be null.
         */
        fun create(
            readersManager: ReadersManager,
            analytics: AnalyticsTracker,
            keysStorage: KeyStorage,
            bluetooth: BluetoothManager2,
            userConfig: Observable<UserConfig?>,
            eventsLoop: EventsLoop,
            readerConnectionAvailabilityChecker: BluetoothController?,
            usbManager: UsbManager2,
            v3ReaderBetaFlagManager: V3ReaderBetaFlagManager,
            transactionsManager: PaymentFeature,
        ): ReaderPairingFactory = DefaultReaderPairingFactory(
            readersManager,
            analytics,
            keysStorage,
            bluetooth,
            userConfig,
            eventsLoop,
            readerConnectionAvailabilityChecker,
            usbManager,
            v3ReaderBetaFlagManager,
            transactionsManager,
        )
    }
}
