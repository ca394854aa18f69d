/*
 * Supplies a lazily created logger named after the tipping view model.
 */
package app.tipping3

import app.logging3.Logger as Logger2

private val repositoryLazy = lazy {
  Logger2[TerminalTippingPredefinedOptionsViewModel::class.java.simpleName]
}

val Logger2.Companion.repository: Logger2 by repositoryLazy
