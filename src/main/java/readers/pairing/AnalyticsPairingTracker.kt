/*
 * Turns pairing state transitions into analytics events. onStateChanged gets each old/new
 * PairingState pair and runs a series of independent checks. It calls logEvent for every check
 * that matches, so one transition can emit several events. logEvent wraps the action and page in
 * an AnalyticsEvent2 under the fixed CardReader/Pairing category and adds a JSON payload with the
 * session id plus whichever optional details were passed. The only state kept is the constructor
 * arguments, so every comparison depends on the caller passing the correct oldState.
 */
package readers.pairing

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import json.JsonObject2
import readers.pairing.BondingController.BondingError
import readers.pairing.ReaderPairingStore.PairingState
import readers.pairing.ReaderPairingStore.PairingState.*

internal class AnalyticsPairingTracker(
    private val sessionId: String,
    private val readerTypeProvider: (ReaderModel) -> String,
    private val analytics: AnalyticsTracker,
) : PairingTracker {

    override fun onStateChanged(
        oldState: PairingState?,
        newState: PairingState,
    ) {
        // A null oldState does not count as coming from SelectModel, so a first state of
        // SelectModel still logs ViewedWizard.
        val isFromSelectModel = oldState is SelectModel
        if (!isFromSelectModel && newState is SelectModel) {
            logEvent("ViewedWizard", "Wizard")
        }
        // These checks do not exclude each other: SelectModel to Scanning logs
        // ClickedStartScanning here and then ViewedScanning from the check below.
        if (isFromSelectModel && newState is Scanning) {
            logEvent("ClickedStartScanning", "Scanning", newState.model)
        }

        if (oldState is StartPairingMode && newState is Scanning) {
            logEvent("ClickedStartScanning", "Scanning", newState.model)
        }
        val isFromScanning = oldState is Scanning
        if (!isFromScanning && newState is Scanning) {
            logEvent("ViewedScanning", "Scanning", newState.model)
        }
        // A Scanning to Scanning transition is a device-list update, and it logs at most one
        // FoundDevice event.
        if (isFromScanning && newState is Scanning) {
            // First device that was not seen before with the same address and power state
            newState.devices.find { device -> (oldState as Scanning).devices.none { it.address == device.address && it.isPowerOn == device.isPowerOn } }
                ?.let {
                    // Example: the old list is [A off] and the new list is [A on, B]. A differs in
                    // power state, so it counts as new and is logged, while B gets no event in
                    // this update.
                    logEvent("FoundDevice", "Scanning", newState.model, device = it)
                }
        }

        // Only these three targets count as leaving scanning, always with the reason Cancelled. A
        // move from Scanning to any other state logs no ExitedScanning.
        if (isFromScanning &&
            (
                newState is CheckingBondStatus ||
                newState is StartPairingMode ||
                newState is LoadingModels
            )
        ) {
            logEvent("ExitedScanning", "Scanning", (oldState as Scanning).model, reason = "Cancelled")
        }

        if (oldState is CheckingBondStatus && newState is Bonding) {
            logEvent("ViewedBondingStarted", "Bonding", newState.model, directlyPairType = newState.directlyPairType)
        }
        val isFromConfirmCode = oldState is ConfirmCode
        if (!isFromConfirmCode && newState is ConfirmCode) {
            logEvent("ViewedConfirmCode", "Bonding", newState.model, directlyPairType = newState.directlyPairType)
        }
        if (isFromConfirmCode && newState is ConfirmCodeOnReader) {
            logEvent("ClickedConfirmOnPhone", "Bonding", newState.model, directlyPairType = newState.directlyPairType)
        }
        if (oldState is ConfirmCodeOnReader && newState is FinalizingBonding) {
            logEvent("ClickedConfirmOnReader", "Bonding", newState.model, directlyPairType = newState.directlyPairType)
        }
        if (oldState !is FinalizingBonding && newState is FinalizingBonding) {
            logEvent("ViewedBondingFinalizing", "Bonding", newState.model, directlyPairType = newState.directlyPairType)
        }
        // This fires only when entering the BondingStateCommon type from outside it. Moving
        // between two states of that type logs nothing here.
        if (oldState !is BondingStateCommon && newState is BondingStateCommon) {
            logEvent("ViewedAdvertisingStopNeeded", "Bonding", newState.model, directlyPairType = newState.directlyPairType)
        }
        if (oldState !is BondSuccess && newState is BondSuccess) {
            // BondSuccess takes the model from its info object, unlike the other bonding states.
            logEvent("ViewedBondingFinished", "Bonding", newState.info.model, directlyPairType = newState.directlyPairType)
        }
        if (oldState !is BondFailed && newState is BondFailed) {
            // This when is an expression over the enum, so adding a BondingError constant fails to
            // compile until it is mapped here. Some sent strings differ from the enum names, for
            // example ConfirmCodeTimeout becomes Timeout.
            val reason =
                when (newState.error) {
                    BondingError.Cancelled -> "Canceled"
                    BondingError.Failed -> "Failed"
                    BondingError.TransportError -> "TransportError"
                    BondingError.InvalidHardware -> "HardwareError"
                    BondingError.CodeRejected -> "CodeRejected"
                    BondingError.ConfirmCodeTimeout -> "Timeout"
                    BondingError.InvalidPublicKey -> "InvalidPublicKey"
                    BondingError.InvalidNonce -> "InvalidNonce"
                    BondingError.NoEncryption -> "NoEncryption"
                }
            logEvent("ViewedBondingFailed", "Bonding", newState.model, reason = reason, directlyPairType = newState.directlyPairType)
        }

        if (oldState !is Info && newState is Info) {
            logEvent("ViewedHelpView", "HelpView")
        }
        // Bluetooth being off is reported under the Permissions page.
        if (oldState !is BluetoothDisabled && newState is BluetoothDisabled) {
            logEvent("ViewedBluetoothDisabled", "Permissions")
        }

        // Direct-pair states carry the model and type inside directPair rather than on the state
        // itself.
        if (oldState !is DirectPairScanning && newState is DirectPairScanning) {
            logEvent("ViewedDirectPair", "DirectPair", newState.directPair.model, directlyPairType = newState.directPair.type)
        }

        if (oldState !is DirectPairFailed && newState is DirectPairFailed) {
            logEvent("ViewedDirectPairFailed", "DirectPair", newState.directPair.model, directlyPairType = newState.directPair.type)
        }
    }

    // Each optional argument left null is left out of the payload, so that key is absent rather
    // than null. readerTypeProvider runs only when a model is given.
    private fun logEvent(
        action: String,
        page: String,
        readerModel: ReaderModel? = null,
        reason: String? = null,
        device: Device? = null,
        directlyPairType: PairingType? = null,
    ) {
        analytics.track(
            AnalyticsEvent2(
                "CardReader",
                "Pairing",
                page,
                action,
                JsonObject2().apply {
                    put("sdkVersionV2", "2.24.2")
                    put("sessionId", sessionId)
                    readerModel?.let {
                        put("readerType", readerTypeProvider(it))
                    }
                    reason?.let {
                        put("reason", it)
                    }
                    device?.let {
                        put("name", it.name)
                        put("rssi", it.rssi)
                        put("color", colorName(it))
                        put("powerState", powerStateName(it))
                    }
                    directlyPairType?.let {
                        put("directPairType", it)
                    }
                },
            ),
        )
    }

    // Unknown maps to an empty string, so the color key is still written for it. The when is
    // exhaustive, so a new ReaderColor needs a label here.
    private fun colorName(it: Device) =
        when (it.color) {
            ReaderColor.Unknown -> ""
            ReaderColor.White -> "LIGHT"
            ReaderColor.Black -> "DARK"
            ReaderColor.Ocean -> "OCEAN"
        }

    private fun powerStateName(it: Device) = if (it.isPowerOn) "ON" else "OFF"
}
