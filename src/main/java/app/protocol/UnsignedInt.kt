/*
 * Stores an Int as 0..4294967295 by masking, e.g. -1 becomes 4294967295.
 */
package app.protocol

class UnsignedInt(data: Int) : UnsignedNumber(data.toLong() and 0xffffffff)
