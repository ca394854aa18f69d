/*
 * Commands for one context with a hash, stored as one file.
 */
package app.storage

import cardreader.Command

class StorageUpdate(val context: String, val commands: List<Command>, val hash: String)
