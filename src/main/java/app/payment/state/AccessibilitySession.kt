/*
 * A session that can be closed and that also writes chunks.
 */
package app.payment.state

import bluetooth.ChunkWriter
import java.io.Closeable

internal interface AccessibilitySession : Closeable, ChunkWriter
