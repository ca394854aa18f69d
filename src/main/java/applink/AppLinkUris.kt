/*
 * Reads reader-pairing data from app link query parameters. parsePairData builds
 * AppLinkReaderPairData only when a device parameter is present. It fills colour, model, Bluetooth
 * address and pair type, using defaults where those are missing or invalid.
 */
package applink

import android.net.Uri
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.applink.AppLinkReaderPairData
import readers.pairing.PairingType

/**
 * Returns null outside the range, e.g. 5 with 0..3 gives null and 2 gives 2.
 */
fun Int.toIntInRange(range: IntRange): Int? = takeIf { it in range }

fun Uri.getBtAddress(): String? = getQueryParameter("bt-address")

/**
 * Any value other than "usb", including a missing one, gives QRC.
 */
fun Uri.parsePairType() = when (getQueryParameter("pair-type")) {
    "usb" -> PairingType.USB
    else -> PairingType.QRC
}

/**
 * Keeps at most the first three characters, e.g. "abcd" becomes "abc".
 */
fun Uri.getDevice() = getQueryParameter("device")?.take(3)

/**
 * Non-numeric or out-of-range values fall back to 0, e.g. "7" or "x" give 0.
 */
fun Uri.parseColor() = getQueryParameter("color")?.toIntOrNull()?.toIntInRange(0..3) ?: 0

/**
 * Missing or unknown models fall back to MirivoV3.
 */
fun Uri.parseModel() = when (getQueryParameter("model")) {
    "v3" -> ReaderModel.MirivoV3
    "v2" -> ReaderModel.MirivoV2
    else -> ReaderModel.MirivoV3
}

/**
 * A blank device counts as absent here, while parsePairData rejects only a missing parameter.
 */
internal fun Uri.hasDevice() = !getDevice().isNullOrBlank()

internal fun Uri.parsePairData(): AppLinkReaderPairData?
        = getDevice()?.let { device ->
    AppLinkReaderPairData(
        device,
        parseColor(),
        parseModel(),
        getBtAddress(),
        parsePairType()
    )
}
