/*
 * Holds extended settings read back as an AR response, the code AsArCommand expects, and extends
 * CommandException with that code. Every field has a private setter, so only code inside this
 * class can assign it.
 */
package protocol

import app.protocol.CommandException
import app.protocol.DispatchMode
import app.protocol.UnsignedByte
import app.protocol.UnsignedInt
import quanetro.TaxiStatus

/**
 * Extended meter settings parsed from a response.
 */
class ExtendedSettings protected constructor() : CommandException("AR") {
    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tariffTable: UnsignedByte
        private set
    lateinit var startTime: UnsignedInt
        private set
    lateinit var endTime: UnsignedInt
        private set
    lateinit var dayNumber: UnsignedInt
        private set
    lateinit var meterCount: UnsignedInt
        private set
    lateinit var rateSet: UnsignedByte
        private set
    lateinit var extraRates: UnsignedByte
        private set
    lateinit var shiftNumber: UnsignedInt
        private set
    lateinit var lightState: UnsignedByte
        private set
    lateinit var receiptData: TaxiStatus
        private set
    lateinit var paymentInfo: DispatchMode
        private set
    /**
     * The fare and count fields the Norway meter read takes from this record.
     */
    lateinit var fareId: UnsignedInt
        private set
    lateinit var fareFileDate: UnsignedInt
        private set
    lateinit var fareTable: UnsignedInt
        private set
    lateinit var fareTableId: UnsignedInt
        private set
    lateinit var fareTableIndex: UnsignedByte
        private set
    lateinit var taxiCount: UnsignedInt
        private set
    /**
     * Unlike the lateinit fields, these three Int fields start at 0 and can be read at once.
     */
    var fareUnits: Int = 0
        private set
    var vatRate: Int = 0
        private set
    var version: Int = 0
        private set

    companion object
}
