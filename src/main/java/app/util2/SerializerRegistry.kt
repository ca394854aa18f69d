/*
 * Holds reflection KType constants for String, Long, Int, Short, Byte, Boolean, Unit, ByteArray
 * and the protocol types UnsignedByte, UnsignedShort, UnsignedInt and Bit, created once when the
 * object is first used. Each createType() call here passes no type arguments, which fits these
 * classes because none of them takes type parameters.
 */
package app.util2

import app.protocol.Bit
import app.protocol.UnsignedByte
import app.protocol.UnsignedInt
import app.protocol.UnsignedShort
import kotlin.reflect.KType
import kotlin.reflect.full.createType

object SerializerRegistry {

    val stringSerializer: KType = String::class.createType()
    val longSerializer: KType = Long::class.createType()
    val intSerializer: KType = Int::class.createType()
    val shortSerializer: KType = Short::class.createType()
    val byteSerializer: KType = Byte::class.createType()
    val booleanSerializer: KType = Boolean::class.createType()
    val unitSerializer: KType = Unit::class.createType()
    val byteArraySerializer: KType = ByteArray::class.createType()
    val unsignedByteSerializer: KType = UnsignedByte::class.createType()
    val unsignedShortSerializer: KType = UnsignedShort::class.createType()
    val unsignedIntSerializer: KType = UnsignedInt::class.createType()
    val bitSerializer: KType = Bit::class.createType()

    /**
     * Built from the same classes as the first group, so each one has the same classifier and
     * nullability as its counterpart there.
     */
    val plainStringSerializer: KType = String::class.createType()
    val plainLongSerializer: KType = Long::class.createType()
    val plainIntSerializer: KType = Int::class.createType()
    val plainShortSerializer: KType = Short::class.createType()
    val plainByteSerializer: KType = Byte::class.createType()
    val plainBooleanSerializer: KType = Boolean::class.createType()
    private val plainByteArraySerializer: KType = ByteArray::class.createType()

    /**
     * The same protocol classes as above but marked nullable, so these types differ from their
     * non-null counterparts.
     */
    val nullableUnsignedByteSerializer: KType = UnsignedByte::class.createType(nullable = true)
    val nullableUnsignedShortSerializer: KType = UnsignedShort::class.createType(nullable = true)
    val nullableUnsignedIntSerializer: KType = UnsignedInt::class.createType(nullable = true)
    val nullableBitSerializer: KType = Bit::class.createType(nullable = true)
}
