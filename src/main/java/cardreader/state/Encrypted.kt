/*
 * Command2 carrying a stored CipherWrapper; ReaderSession sends it when KeyStorage has a key.
 */
package cardreader.state

import cardreader.Command2
import app.storage.CipherWrapper

internal class Encrypted(val encryption: CipherWrapper) : Command2
