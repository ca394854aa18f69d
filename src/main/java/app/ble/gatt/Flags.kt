/*
 * Tests whether every bit set in flags is also set here.
 */
package app.ble.gatt

fun Int.hasFlags(flags: Int) = matchesFlags(this, flags)

private fun matchesFlags(value: Int, flags: Int) = (value and flags) == flags
