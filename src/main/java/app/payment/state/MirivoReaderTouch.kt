/*
 * Adds a lazily created log tag to the logger's companion.
 */
package app.payment.state

import app.logging3.Logger as LogTag

internal val LogTag.Companion.MirivoReaderTouchV1: LogTag
        by lazy { LogTag.create("DatecsReaderTouchV1") }
