/*
 * Stores a Short as 0..65535 by masking, e.g. -1 becomes 65535.
 */
package app.protocol

class UnsignedShort(data: Short) : UnsignedNumber(data.toLong() and 0xffff)
