/*
 * Exposes a lazily created EventsLoop and a tagged Logger2 as companion extensions, plus a mutable
 * top-level PayPalHolder reference.
 */
package app.paypal

import app.logging3.Logger as Logger2
import ui.EventsLoop

private val uiQrcLazy = lazy { EventsLoop.create() }
val EventsLoop.Companion.uiQrc get() = uiQrcLazy.value

private val paypalQrcLazy = lazy { Logger2.forTag("PayPalQrc") }
val Logger2.Companion.paypalQrc get() = paypalQrcLazy.value

var holder: PayPalHolder? = null
