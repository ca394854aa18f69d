package com.torlatro.sdk.feature.qrc.paypal.refund

import android.os.Parcelable
import com.torlatro.sdk.ui.FailureReason
import kotlinx.parcelize.Parcelize

/**
 * Reason for refund failure.
 */
public sealed class PayPalQrcRefundFailureReason(private val reason: String) : Parcelable, FailureReason {

    /**
     * The operation was cancelled.
     */
    @Parcelize
    public class Cancelled internal constructor() : PayPalQrcRefundFailureReason("Cancelled")

    /**
     * The user is not authenticated.
     */
    @Parcelize
    public class NotAuthenticated internal constructor() : PayPalQrcRefundFailureReason("NotAuthenticated")

    /**
     * The user is not authorized to use this feature.
     */
    @Parcelize
    public class NotAuthorized internal constructor() : PayPalQrcRefundFailureReason("NotAuthorized")

    /**
     * The original transaction has already been refunded.
     */
    @Parcelize
    public class AlreadyRefunded internal constructor() : PayPalQrcRefundFailureReason("AlreadyRefunded")

    /**
     * The original transaction was not found.
     */
    @Parcelize
    public class NotFound internal constructor() : PayPalQrcRefundFailureReason("NotFound")

    /**
     * The refund amount is too high.
     */
    @Parcelize
    public class AmountTooHigh internal constructor() : PayPalQrcRefundFailureReason("AmountTooHigh")

    /**
     * Partial refunds are not supported.
     */
    @Parcelize
    public class PartialRefundNotSupported internal constructor() :
        PayPalQrcRefundFailureReason("PartialRefundNotSupported")

    /**
     * There are insufficient funds to process the refund.
     */
    @Parcelize
    public class InsufficientFunds internal constructor() : PayPalQrcRefundFailureReason("InsufficientFunds")

    /**
     * The original transaction can no longer be refunded.
     */
    @Parcelize
    public class RefundExpired internal constructor() : PayPalQrcRefundFailureReason("RefundExpired")

    /**
     * A technical error has occurred while processing the refund request.
     */
    @Parcelize
    public class TechnicalError internal constructor() : PayPalQrcRefundFailureReason("TechnicalError")

    /**
     * A network error has occurred while processing the refund request.
     */
    @Parcelize
    public class NetworkError internal constructor() : PayPalQrcRefundFailureReason("NetworkError")

    /**
     * The operation failed.
     */
    @Parcelize
    public class Failed internal constructor() : PayPalQrcRefundFailureReason("Failed")

    override fun toString(): String = "PayPalQrcRefundFailureReason#$reason"
}
