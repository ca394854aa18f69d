/*
 * Handles an attached USB card reader by building a view model from the device and a reader
 * discovery, then reacting to the view model's state stream. onCreate gets the device, creates the
 * view model, and subscribes to its state in the lifecycle scope. The view model gets three
 * callbacks: one reads the active transaction, one checks for an active reader, and one waits for
 * a USB connection. A Successful state becomes an https pairing URI that goes to a browser intent,
 * the active transaction or a DirectPair screen, and Unavailable just finishes. Both suspend
 * helpers turn the readers observable into a coroutine result through an observer.
 */
package com.torlatro.sdk.feature.cardreader.ui.readers.usb

import analytics.AuthConfig
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.logging3.Logger
import app.reader.connection.ConnectionType
import app.reader.transport.ReaderDiscovery
import app.usb.UsbDeviceInfo
import app.usb.UsbManager2
import asn1.CardReaderState
import cardreader.ReaderSession
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature
import com.torlatro.sdk.feature.cardreader.usb.UsbDeviceAttachedActivity
import com.torlatro.sdk.features.show
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import readers.ReadersManager.ManagerState
import state.observable.Observer

/**
 * Activity started for an attached USB card reader.
 * Builds the direct pairing URI for the attached device and either opens it
 * or hands it to the card reader flow, then finishes.
 */
internal open class ReaderUsbDeviceAttachedActivity : UsbDeviceAttachedActivity() {

    private val logger = Logger.get("ReaderUsbDeviceAttachedActivity")

    /**
     * Returns the first transaction of the card reader feature.
     * Returns null if there is none or the feature state cannot be read.
     */
    private fun getActiveTransaction(): Transaction? = try {
        // Any RuntimeException from reading the feature instance or its state gives null, so
        // callers treat it as no active transaction.
        CardReaderFeature.instance.transactionsState.value
            .firstOrNull()
    } catch (e: RuntimeException) {
        null
    }

    /**
     * The factory builds only ReaderUsbDeviceAttachedViewModel, and the three callbacks are method
     * references bound to this activity, so the view model reaches the feature state only through
     * them.
     */
    private fun createViewModelFactory(
        readerInfoProvider: ReaderDiscovery,
        usbDevice: UsbDeviceInfo,
    ): ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
        addInitializer(ReaderUsbDeviceAttachedViewModel::class) {
            ReaderUsbDeviceAttachedViewModel(
                readerInfoProvider = readerInfoProvider,
                usbDevice = usbDevice,
                getActiveTransaction = ::getActiveTransaction,
                hasActiveReader = ::hasActiveReader,
                waitReaderConnectToUsb = ::waitReaderToBeConnectedWithUsb,
            )
        }
    }.build()

    private fun openPairingUri(state: UsbDeviceAttachedState.Successful) = with(state) {
        val domain = getString(StringIds.direct_pair_host)
        val pairingPath = getString(StringIds.direct_pair_path)
        // With a leading slash, every "/" is removed, so "/a/b" becomes "ab". A path without a
        // leading slash is kept as is, and appendPath encodes any slash inside it.
        val path = if (pairingPath.startsWith("/")) pairingPath.replace("/", "") else pairingPath
        val uri = Uri.Builder()
            .scheme("https")
            .authority(domain)
            .appendPath(path)
            .apply {
                // Each pair from the state's queryParams is appended in iteration order, and the
                // builder encodes keys and values.
                queryParams.forEach { (key, value) ->
                    appendQueryParameter(key, value)
                }
            }
            .build()

        logger.d("Uri is $uri")

        // There are three exclusive routes. With AuthConfig off, the URI opens through an
        // ACTION_VIEW intent limited to this app's package, and nothing starts if no activity
        // resolves. Otherwise an active transaction receives it as a DirectPairAction, or else the
        // DirectPair screen starts.
        if (!AuthConfig.isEnabled) {
            val browserIntent = Intent(Intent.ACTION_VIEW, uri).setPackage(packageName)
            if (browserIntent.resolveActivity(packageManager) != null) {
                startActivity(browserIntent)
            }
        } else if (activeTransaction != null) {
            activeTransaction.perform(Transaction.TransactionAction.DirectPairAction(uri.toString()))
        } else {
            CardReaderAction.DirectPair(uri)
                .show(this@ReaderUsbDeviceAttachedActivity)
                .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
                .let { startActivity(it) }
        }

        // Runs after every route, including when no activity resolved the browser intent.
        finish()
    }

    private fun handleDirectPairUriState(viewModel: ReaderUsbDeviceAttachedViewModel): Unit = with(viewModel) {
        // Collection is tied to lifecycleScope and stops when the activity is destroyed, and each
        // Successful emission calls openPairingUri again.
        state.onEach { state ->
            when (state) {
                is UsbDeviceAttachedState.Initial -> {
                    // Nothing to do yet
                }

                is UsbDeviceAttachedState.Unavailable -> {
                    finish()
                }

                is UsbDeviceAttachedState.Successful -> {
                    openPairingUri(state)
                }
            }
        }.launchIn(lifecycleScope)
    }

    /**
     * Checks if there are any active card readers in the reader manager state.
     * Returns true if at least one reader is active, false otherwise
     * or if the readers state cannot be read.
     */
    private suspend fun hasActiveReader(): Boolean = try {
        // Reading readersState or observing may throw. Any RuntimeException gives false, while
        // CancellationException is rethrown so cancellation still reaches the caller.
        val readersState = CardReaderFeature.readersState
        suspendCancellableCoroutine { continuation ->
            val observer = object : Observer<ManagerState> {
                override fun onChanged(state: ManagerState) {
                    // The observer removes itself on its first callback, so only the first state
                    // delivered after observe decides the result.
                    readersState.removeObserver(this)

                    // Only CardReaderUpdating readers with isActive count, and any state other
                    // than HasReadersState gives false.
                    val hasActiveReader = (state as? ManagerState.HasReadersState)?.readers?.any { reader ->
                        reader is CardReaderState.CardReaderUpdating && reader.isActive
                    } ?: false

                    continuation.resume(hasActiveReader)
                }
            }

            readersState.observe(observer)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: RuntimeException) {
        false
    }

    /**
     * Waits for the reader with the specified serial number to be connected over USB.
     * Also stops waiting when the readers state is empty, has no user profile,
     * or no longer holds that reader, and gives up after the timeout.
     *
     * @param targetSerialNumber The serial number of the reader to wait for
     */
    private suspend fun waitReaderToBeConnectedWithUsb(
        targetSerialNumber: String,
    ): Unit = withTimeout(READER_CONNECTION_TIMEOUT_MS) {
        // Returning from withTimeout here ends the wait at once as if the reader were ready.
        val readersState = try {
            CardReaderFeature.readersState
        } catch (e: RuntimeException) {
            // Readers state unavailable - nothing to wait for
            return@withTimeout
        }

        suspendCancellableCoroutine<Unit> { continuation ->
            val observer = object : Observer<ManagerState> {
                override fun onChanged(state: ManagerState) {
                    // Initial, Loading and Paused keep waiting. Empty and NoUserProfile end the
                    // wait, and so does a HasReadersState whose target reader is missing or whose
                    // session reports ConnectionType.Usb.
                    val isUsbReaderReady = when (state) {
                        is ManagerState.InitialState,
                        is ManagerState.LoadingState,
                        is ManagerState.PausedState -> false

                        is ManagerState.EmptyState,
                        is ManagerState.NoUserProfileState -> true

                        is ManagerState.HasReadersState -> {
                            val targetReader = state.readers
                                .find { it.info.serial == targetSerialNumber }

                            when (targetReader) {
                                // No reader with that serial is in the list, so there is nothing
                                // left to wait for.
                                null -> true
                                else -> {
                                    when (targetReader) {
                                        is CardReaderState.CardReaderUpdating -> {
                                            (targetReader.session as? ReaderSession)?.deviceInfoFlow?.value == ConnectionType.Usb
                                        }
                                        else -> false
                                    }
                                }
                            }
                        }
                    }

                    // The observer stays registered through non-ready states and removes itself
                    // before resuming, so it does not resume twice.
                    if (isUsbReaderReady) {
                        readersState.removeObserver(this)
                        continuation.resume(Unit)
                    }
                }
            }

            readersState.observe(observer)

            // On cancellation, including the timeout, the observer is removed. After
            // READER_CONNECTION_TIMEOUT_MS, withTimeout throws TimeoutCancellationException to the
            // caller.
            continuation.invokeOnCancellation {
                readersState.removeObserver(observer)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_reader_usb_device_attached)

        // Without an attached device there is nothing to pair, so the activity finishes before any
        // view model or discovery is created.
        val usbDevice = getAttachedDevice() ?: run {
            finish()
            return
        }
        val usbDeviceManager = UsbManager2.getInstance(this)

        // Because the view model store is the activity's viewModelStore, a recreated activity gets
        // the stored instance back. The factory and ReaderDiscovery.factory then run only when no
        // instance exists yet.
        val viewModel = ViewModelLazy(
            viewModelClass = ReaderUsbDeviceAttachedViewModel::class,
            storeProducer = { viewModelStore },
            factoryProducer = {
                val discovery = ReaderDiscovery.factory(usbDeviceManager)
                createViewModelFactory(discovery, usbDevice)
            },
            extrasProducer = { defaultViewModelCreationExtras },
        ).value

        // Subscribing is the last step, so openPairingUri and finish can only run after onCreate's
        // setup is complete.
        handleDirectPairUriState(viewModel)
    }

    private companion object {
        /** Timeout for waiting for USB reader connection (in milliseconds) */
        const val READER_CONNECTION_TIMEOUT_MS = 5_000L
    }
}
