/*
 * Sealed marker extending TipItem directly, a sibling branch beside TipAmountItem.
 */
package tip.base

sealed interface TipOptionItem : TipItem {

}
