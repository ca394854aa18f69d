/*
 * Command2 object that ReaderSession sends when KeyStorage holds no cipher for the tag.
 */
package cardreader.state

import cardreader.Command2

internal object NoEncryption : Command2
