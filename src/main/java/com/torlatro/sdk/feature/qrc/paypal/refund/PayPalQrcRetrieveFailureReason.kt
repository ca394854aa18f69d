package com.torlatro.sdk.feature.qrc.paypal.refund

import android.os.Parcelable
import com.torlatro.sdk.ui.FailureReason
import kotlinx.parcelize.Parcelize

/**
 * Reason for retrieve failure.
 */
public sealed class PayPalQrcRetrieveFailureReason(private val reason: String) : Parcelable, FailureReason {

    /**
     * The user is not authenticated.
     */
    @Parcelize
    public class NotAuthenticated internal constructor() : PayPalQrcRetrieveFailureReason("NotAuthenticated")

    /**
     * The user is not authorized to use this feature.
     */
    @Parcelize
    public class NotAuthorized internal constructor() : PayPalQrcRetrieveFailureReason("NotAuthorized")

    /**
     * The original transaction was not found.
     */
    @Parcelize
    public class NotFound internal constructor() : PayPalQrcRetrieveFailureReason("NotFound")

    /**
     * A technical error has occurred while processing the retrieve request.
     */
    @Parcelize
    public class TechnicalError internal constructor() : PayPalQrcRetrieveFailureReason("TechnicalError")

    /**
     * A network error has occurred while processing the retrieve request.
     */
    @Parcelize
    public class NetworkError internal constructor() : PayPalQrcRetrieveFailureReason("NetworkError")

    /**
     * Produces text such as "PayPalQrcRetrieveFailureReason#NotFound". As with refund reasons, the
     * label is restored by the constructor on unparcelling, and instances must be matched with
     * `is` rather than compared with equals.
     */
    override fun toString(): String = "PayPalQrcRetrieveFailureReason#$reason"
}
