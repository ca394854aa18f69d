/*
 * Sealed marker narrowing TipAmountItem further; it has no members.
 */
package tip.base

sealed interface TipConfig : TipAmountItem {
}
