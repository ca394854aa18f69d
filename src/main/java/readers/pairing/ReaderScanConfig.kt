/*
 * Describes what a reader scan must provide: a ScanFilter2 to scan with, the target ReaderModel,
 * and tests that accept or reject each scan result.
 */
package readers.pairing

import bluetooth.ScanFilter2
import bluetooth.ScanResult2
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

internal interface ReaderScanConfig {

    val settings: ScanFilter2
    val model: ReaderModel

    fun accepts(scanResult: ScanResult2): Boolean
    fun rejects(scanResult: ScanResult2): Boolean

}
