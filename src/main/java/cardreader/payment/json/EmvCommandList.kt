/*
 * Carries the reader commands decoded by EmvCommandsParser, in array order.
 */
package cardreader.payment.json

import cardreader.Command

internal class EmvCommandList(val commands: List<Command>)
