/*
 * Qualifier string for the view model's service lookups, taken from QrcPaymentType.Venmo.
 */
package app.activation.ui

import com.torlatro.sdk.feature.qrc.model.QrcPaymentType

public val venmoLabel: String =
    QrcPaymentType.Venmo.toString()
