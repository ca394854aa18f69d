/*
 * Builds pairing stores. Each store receives factory functions rather than finished objects, so it
 * creates info loaders, model pickers, scanners and bonders itself. Every helper is built from the
 * same dependencies held in this constructor. The model picker also receives the scanner factory,
 * so picking a model can lead straight to scanning. readerConnectionAvailabilityChecker may be
 * null and is passed on unchanged.
 */
package readers.pairing

import app.storage.KeyStorage
import analytics2.AnalyticsTracker
import bluetooth.BluetoothManager2
import cardreader.BluetoothController
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import app.usb.UsbManager2
import readers.ReadersManager
import state.observable.Observable
import ui.EventsLoop
import java.util.UUID

class DefaultReaderPairingFactory(
    private val readersManager: ReadersManager,
    private val analytics: AnalyticsTracker,
    private val keysStorage: KeyStorage,
    private val bluetooth: BluetoothManager2,
    private val userConfig: Observable<UserConfig?>,
    private val eventsLoop: EventsLoop,
    private val readerConnectionAvailabilityChecker: BluetoothController?,
    private val usbManager: UsbManager2,
    private val v3ReaderBetaFlagManager: V3ReaderBetaFlagManager,
    private val transactionsManager: PaymentFeature,
) : ReaderPairingFactory {

    /**
     * Each call returns a new store with a fresh random id. The method references stay bound to
     * this factory, so all stores share its dependencies.
     */
    override fun createReadersManager(): ReaderPairingStore = ReaderPairingStore.create(
        id = UUID.randomUUID(),
        readersManager = readersManager,
        analytics = analytics,
        readersInfoLoaderFactory = ::createReaderInfoLoader,
        readerModelPickerFactory = ::createReaderModelPicker,
        readerScannerFactory = ::createReaderScanner,
        readerBonderFactory = ::createReaderBonder,
        eventsLoop = eventsLoop
    )

    /**
     * Takes the name, address and color from the detected Device. The other arguments come from
     * the factory's own dependencies.
     */
    private fun createReaderBonder(model: ReaderModel, device: Device): BondingController {
        return BondingController.create(
            bluetooth, readersManager, keysStorage, model, device.name, device.address, device.color, userConfig, usbManager, transactionsManager
        )
    }

    private fun createReaderInfoLoader(): ReadersInfoLoader {
        return ReadersInfoLoader.create(eventsLoop, readersManager, readerConnectionAvailabilityChecker)
    }

    private fun createReaderModelPicker(): ReaderModelSelector {
        return ReaderModelSelector.create(userConfig, eventsLoop, v3ReaderBetaFlagManager, ::createReaderScanner)
    }

    /**
     * A new scanner is built for each model requested.
     */
    private fun createReaderScanner(model: ReaderModel): ScanController {
        return ScanController.create(model, bluetooth, readerConnectionAvailabilityChecker)
    }
}
