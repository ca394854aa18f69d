/*
 * Base for unsigned wrappers that keep a non-negative Long; every Number conversion is final and
 * delegates to an overridable as* method.
 */
package app.protocol

abstract class UnsignedNumber(private val value: Long) : Number() {

    /**
     * Narrowing truncates, e.g. a stored 255 gives asByte -1.
     */
    open fun asByte(): Byte = value.toByte()
    open fun asDouble(): Double = value.toDouble()
    open fun asFloat(): Float = value.toFloat()
    open fun asInt(): Int = value.toInt()
    open fun asLong(): Long = value
    open fun asShort(): Short = value.toShort()

    final override fun toByte(): Byte = asByte()
    final override fun toDouble(): Double = asDouble()
    final override fun toFloat(): Float = asFloat()
    final override fun toInt(): Int = asInt()
    final override fun toLong(): Long = asLong()
    final override fun toShort(): Short = asShort()

    /**
     * Equal to an Int with the same value or to any UnsignedNumber subclass with the same stored
     * value, e.g. UnsignedByte(-1) equals 255 and UnsignedShort(255).
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other is Int) return other.toLong() == this.value
        return (other is UnsignedNumber) && this.value == other.value
    }

    override fun hashCode(): Int = this.value.hashCode()

    override fun toString(): String = value.toString()
}
