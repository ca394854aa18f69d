/*
 * Innermost sealed marker, a subtype of TipConfig, TipAmountItem and TipItem.
 */
package tip.base

sealed interface TipControlItem : TipConfig {

}
