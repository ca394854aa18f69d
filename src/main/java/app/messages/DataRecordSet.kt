/*
 * Passes "SO" to CommandException and keeps twelve private nullable UnsignedInt slots. No code in
 * this class assigns them, and items is their only way out.
 */
package app.messages

import app.protocol.CommandException
import app.protocol.UnsignedInt

class DataRecordSet protected constructor() : CommandException("SO") {
    private var item1: UnsignedInt? = null
    private var item2: UnsignedInt? = null
    private var item3: UnsignedInt? = null
    private var item4: UnsignedInt? = null
    private var item5: UnsignedInt? = null
    private var item6: UnsignedInt? = null
    private var item7: UnsignedInt? = null
    private var item8: UnsignedInt? = null
    private var item9: UnsignedInt? = null
    private var item10: UnsignedInt? = null
    private var item11: UnsignedInt? = null
    private var item12: UnsignedInt? = null

    /**
     * Builds a new list of exactly twelve entries on each read, with item1 at index 0 and item12
     * at index 11. Null slots keep their place, so indices never shift.
     */
    val items get() = listOf(item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, item11, item12)

    companion object
}
