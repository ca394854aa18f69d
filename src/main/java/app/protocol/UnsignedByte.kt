/*
 * Stores a byte as 0..255 by masking, e.g. -1 becomes 255.
 */
package app.protocol

class UnsignedByte(data: Byte) : UnsignedNumber(data.toLong() and 0xff)
