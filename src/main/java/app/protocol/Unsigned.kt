/*
 * Int helpers that narrow to the target width before wrapping, e.g. 300 becomes UnsignedByte 44.
 */
package app.protocol

fun Int.toUnsignedShort(): UnsignedShort = UnsignedShort(this.toShort())
fun Int.toUnsignedInt(): UnsignedInt = UnsignedInt(this)
fun Int.toUnsignedByte(): UnsignedByte = UnsignedByte(this.toByte())
