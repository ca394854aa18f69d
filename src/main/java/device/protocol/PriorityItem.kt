/*
 * A NamedItem that also carries an integer priority.
 */
package device.protocol

import app.cardpayment.NamedItem

class PriorityItem(
    override val id: Int,
    override val name: String,
    val priority: Int
) : NamedItem
