package readers.pairing

import bluetooth.ScanFilter2
import bluetooth.ScanResult2
import bluetooth.TransportType
import cardreader.state.PowerState
import cardreader.state.ReaderStatus
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import java.util.UUID

/**
 * Finds readers that advertise [serviceUUID] over Bluetooth LE. [rejects] tells whether the found
 * reader reports itself powered on in its manufacturer data.
 */
internal class MirivoScanConfig(
    override val model: ReaderModel,
    serviceUUID: UUID,
) : ReaderScanConfig {
    override val settings: ScanFilter2 =
        ScanFilter2.ScanFilterBuilder(TransportType.LowEnergy).setServiceUuid(serviceUUID).build()

    override fun accepts(scanResult: ScanResult2): Boolean = settings.matches(scanResult)

    override fun rejects(scanResult: ScanResult2): Boolean = scanResult.isPoweredOn()
}

/**
 * Finds readers by the manufacturer code in their advertisement, with no service filter.
 */
internal class MirivoV1ScanConfig(
    override val model: ReaderModel,
    private val manufacturerCode: Int,
) : ReaderScanConfig {
    override val settings: ScanFilter2 = ScanFilter2.ScanFilterBuilder(TransportType.LowEnergy).build()

    override fun accepts(scanResult: ScanResult2): Boolean =
        (scanResult.manufacturerData?.indexOfKey(manufacturerCode) ?: -1) >= 0

    override fun rejects(scanResult: ScanResult2): Boolean = scanResult.isPoweredOn()
}

private fun ScanResult2.isPoweredOn(): Boolean =
    manufacturerData?.let { ReaderStatus.fromSparseArray(it) }?.getPowerState() == PowerState.PowerOn
