/*
 * Maps each amount-selection option onto a cancel reason through a when with no else branch. Fixed
 * and scaled amounts become the maximum and minimum reasons carrying the option's amount, the
 * other options map to fixed reasons, and NoTip throws AssertionError.
 */
package qrc.transaction

import app.payments.AmountSelection

public fun AmountSelection.Option.toCancelReason(
): CancelReason = when (this) {
    is AmountSelection.Option.FixedAmount -> CancelReason.AboveMaximum(amount)
    is AmountSelection.Option.ScaledAmount -> CancelReason.BelowMinimum(amount)
    is AmountSelection.Option.TenPercent -> CancelReason.NotAuthenticated
    is AmountSelection.Option.FifteenPercent -> CancelReason.NotAuthenticated
    is AmountSelection.Option.RoundUp -> CancelReason.TechnicalError
    is AmountSelection.Option.TwentyPercent -> CancelReason.TechnicalError
    is AmountSelection.Option.CustomTip -> CancelReason.NotAuthenticated
    is AmountSelection.Option.NoTip -> throw AssertionError()
}
