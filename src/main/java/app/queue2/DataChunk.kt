package app.queue2

/** A chunk of bytes as writers and readers pass it: the same type as ByteSource. */
typealias DataChunk = ByteSource
