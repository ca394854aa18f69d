/*
 * Sealed marker extending TipItem that declares no members of its own.
 */
package tip.base

sealed interface TipAmountItem : TipItem {

}
