/*
 * Per-reader update status keyed by reader tag; the source derives it and the manager turns it
 * into notifications.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

internal sealed class UpdateNotification(val tag: String) {
    class Pending(tag: String) : UpdateNotification(tag)
    class Progress(tag: String, val progress: Int) : UpdateNotification(tag)
    class Failed(tag: String) : UpdateNotification(tag)
    class Completed(tag: String) : UpdateNotification(tag)
}
