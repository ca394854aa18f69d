package protocol

import app.protocol.CommandException
import app.protocol.UnsignedInt

/**
 * Trip amounts parsed from a response.
 */
class TripAmounts protected constructor() : CommandException("N1") {
    /**
     * All amounts are lateinit, so fixedAmount, variableAmount and total() throw until every one
     * is set. WaitingCharge counts in both fixedAmount and total(): base 40, waiting charge 10
     * gives fixedAmount 50.
     */
    private lateinit var cardPayment: UnsignedInt
    private lateinit var baseFare: UnsignedInt
    private lateinit var distanceFare: UnsignedInt
    private lateinit var waitingFare: UnsignedInt
    private lateinit var tipAmount: UnsignedInt
    private lateinit var extraFee: UnsignedInt
    private lateinit var bestNumberFee: UnsignedInt
    private lateinit var waitingCharge: UnsignedInt
    private lateinit var envDonation: UnsignedInt
    private lateinit var miscGoods: UnsignedInt
    private lateinit var hospitalPayment: UnsignedInt
    private lateinit var creditCardFee: UnsignedInt

    /**
     * Stays 0 unless set inside this class.
     */
    var count: Int = 0
        private set

    /**
     * The earnings, VAT and extras amounts the Norway meter read takes from this record; like
     * count they stay 0 unless set inside this class.
     */
    var totalEarnings: Int = 0
        private set
    var vatRate: Int = 0
        private set
    var extrasAmount: Int = 0
        private set

    /** BaseFare + WaitingCharge. */
    val fixedAmount get() = baseFare.toInt() + waitingCharge.toInt()

    /** CardPayment + BestNumberFee. */
    val variableAmount get() = cardPayment.toInt() + bestNumberFee.toInt()

    /** All amounts except CardPayment and BestNumberFee summed. */
    fun total() = listOf(
        baseFare, distanceFare, waitingFare, tipAmount,
        extraFee, waitingCharge, envDonation, miscGoods,
        hospitalPayment, creditCardFee
    ).sumOf { it.toInt() }

    /**
     * Empty, but gives the type a companion to hang extension functions on.
     */
    companion object
}
