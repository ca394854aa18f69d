/*
 * Reads a message body by walking the primary constructor's parameters in declaration order and
 * decoding one field per parameter from a ByteReader. Each field is decoded according to the
 * parameter's declared Kotlin type and its @CharsetArg or @ParseArg annotation. The collected
 * values are then passed to the constructor. Every cached value is stored by parameter name in a
 * map local to one read call, so a later list parameter's key expression can size itself from
 * unsigned counts read earlier. writeProperty goes the other way for a single value, choosing the
 * encoding from the value's runtime type rather than the parameter's declared type.
 */
package app.bytes

import app.logging2.Log2
import app.messages.Codec
import app.protocol.Bit
import app.protocol.UnsignedByte
import app.protocol.UnsignedInt
import app.protocol.UnsignedNumber
import app.protocol.UnsignedShort
import app.util2.isBoolean
import app.util2.isByte
import app.util2.isByteArray
import app.util2.isInt
import app.util2.isList
import app.util2.isLong
import app.util2.isShort
import app.util2.isString
import app.util2.isUInt16
import app.util2.isUInt32
import app.util2.isUInt8
import app.util2.isUIntString
import app.util2.isUnit
import gardaria.printer.CharsetArg
import gardaria.printer.Charsets
import gardaria.printer.ParseArg
import gardaria.printer.charset
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.KType
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.callSuspend
import kotlin.reflect.full.companionObject
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.createType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaType

/**
 *  Reads and writes message bodies by mapping the constructor parameters of message classes to binary fields.
 */
class MessageMapper {
    /**
     * Raised by both the read and write paths when a type matches none of their branches; the
     * message carries the Kotlin type and the parameter name.
     */
    class UnsupportedTypeException(type: KType, parameterName: String) : IllegalArgumentException(
        "Unsupported type $type on parameter $parameterName"
    )

    /**
     * Decodes an enum whose companion has no Codec. It looks up a companion member called parse,
     * reads that function's single argument through readPropertyValue using parse's own parameter
     * as the type description, then invokes parse on the companion instance.
     */
    private suspend fun readPropertyEnumValue(
        reader: ByteReader,
        parameter: KParameter,
        options: CharsetArg?,
        propertyValueCache: MutableMap<String, Any?>
    ): Any {
        val clazz = (parameter.type.javaType as Class<*>).kotlin
        val companion =
            clazz.companionObject ?: throw IllegalArgumentException("Enum \"${parameter.name}\" is missing a companion object.")
        val parseFn =
            companion.memberFunctions.find { it.name == "parse" }
                ?: throw IllegalArgumentException("Enum \"${parameter.name}\" is missing parse function.")

        /**
         * Reflected member functions list the companion receiver as parameter zero, so a size of 2
         * means exactly one real argument.
         */
        if (parseFn.parameters.size != 2) throw IllegalArgumentException("Only one parameter to parse fn allowed got: parse(${parseFn.parameters.size}) ${parseFn.parameters})")

        /**
         * The recursive read also caches the raw value under the parse parameter's name, in
         * addition to the enum result that the caller caches under the enum parameter's name.
         */
        val value = readPropertyValue(reader, parseFn.parameters[1], options, propertyValueCache)
        /**
         * A null return from parse is rejected, so the constructor never receives null for an enum
         * field decoded this way.
         */
        return parseFn.call(clazz.companionObjectInstance, value) ?: throw IllegalArgumentException("Call to custom type's parse method must return the custom type")
    }

    /**
     * Reads a repeated field. The element parser is looked up on the companion of the message
     * class clazz, not on the element type, and is called once per element with this mapper passed
     * in.
     */
    private suspend fun <T : Any> readPropertyList(
        clazz: KClass<T>,
        reader: ByteReader,
        parameter: KParameter,
        options: ParseArg,
        propertyValueCache: MutableMap<String, Any?>
    ): MutableList<Any?> {
        val hasKeyExpression = options.keyExpression.isNotEmpty()
        // A non-negative size option is a literal element count. A negative size means the count
        // comes from the key expression.
        val count: Int = if (options.size >= 0) {
            options.size
        } else {
            // With a negative size, a non-empty key expression is required, otherwise the read
            // fails here.
            if (!hasKeyExpression) {
                if (options.keyExpression.isEmpty()) throw IllegalArgumentException("Error in ListOptions. Key expression is empty.")
                throw IllegalArgumentException("Error in ListOptions. Invalid key expression")
            }
            // The count is capped at max when max is positive. Example: "len-hdr" with len=10 and
            // hdr=2 gives 8, and max=5 caps it to 5. A negative result makes repeat run zero
            // times, which yields an empty list.
            options.keyExpression.evaluateKeyExpression(propertyValueCache).coerceAtMost(if (options.max > 0) options.max else Integer.MAX_VALUE)
        }

        val companionObject: KClass<*> =
            clazz.companionObject ?: throw IllegalArgumentException("Companion object with parse fn is required for list property ${parameter.name}")

        if (options.parseFn.isEmpty()) throw IllegalArgumentException("Error in ListOptions. No parseFn specified.")

        val readerType = ByteReader::class.createType()
        val mapperType = MessageMapper::class.createType()
        // The match needs the exact name and three parameters: the companion receiver, a non-null
        // ByteReader and a non-null MessageMapper, compared by exact type equality.
        val parseFn =
            companionObject.memberFunctions.find {
                it.name == options.parseFn
                    && it.parameters.size == 3
                    && it.parameters[1].type == readerType
                    && it.parameters[2].type == mapperType
            } ?: throw IllegalArgumentException("Error in ListOptions. The parseFn ${options.parseFn} was not found in companion object")

        val list = mutableListOf<Any?>()

        try {
            repeat(count) {
                // Passing this lets the element parser call back into read or readPropertyValue on
                // the same mapper.
                val instance = parseFn.callSuspend(clazz.companionObjectInstance, reader, this)
                    ?: throw IllegalArgumentException("Failed to create list object for property ${parameter.name}")
                list.add(instance)
            }
        } catch (e: InvocationTargetException) {
            // Running out of data ends the list early
            if (e.targetException !is java.io.EOFException) {
                // Any other failure from the element parser is rethrown unwrapped. read then
                // reports it through reportReadError.
                throw e.targetException
            }
        }

        return list
    }

    /**
     * Subtracts the values of all later names from the first, with every operand being a cached
     * unsigned value looked up by name. Example: "total - hdr - crc" with total=20, hdr=4 and
     * crc=2 evaluates 20-4-2 = 14. Literal numbers are not parsed; each part is treated as a
     * variable name.
     */
    fun String.evaluateKeyExpression(propertyValueCache: Map<String, Any?>): Int {
        val parts = split("-")
        val first = getUInt32Option(propertyValueCache, parts.first().trim())

        // A single name returns that value unchanged.
        if (parts.size == 1) return first.toInt()
        return parts.subList(1, parts.size).fold(first.toInt()) { acc: Int, s: String ->
            acc - getUInt32Option(propertyValueCache, s.trim()).toInt()
        }
    }

    /**
     * A name that is absent and a name cached with a null value both throw the "not found" error.
     * Any UnsignedNumber passes the cast, not only UInt32.
     */
    private fun getUInt32Option(properties: Map<String, Any?>, v: String): UnsignedNumber {
        val variable =
            properties[v] ?: throw IllegalArgumentException("Error in ListOptions. Key expression variable $v not found ")
        return (variable as? UnsignedNumber)
            ?: throw IllegalArgumentException("Error in ListOptions. Key expression variable $v is not of UInt32")
    }

    /**
     * A failed required parameter aborts the whole read with the original error as cause. A failed
     * optional parameter is only logged and left out of the argument map, so its default value
     * applies.
     */
    private fun reportReadError(parameter: KParameter, errorText: String, cause: Exception) {
        if (!parameter.isOptional) throw Exception(errorText, cause)
        else Log2.getLogger().log("MessageMapper", "$errorText - but it is optional)")
    }

    fun writeProperty(writer: ByteWriter, parameter: KParameter, options: CharsetArg?, value: Any) {
        when (value) {
            is String -> {
                val size = options?.bytes ?: 0
                val maxByte = options?.maxBytes ?: 0
                // maxBytes is compared with the character count, not the encoded byte length.
                if (maxByte != 0 && value.length > maxByte) throw IllegalArgumentException("@Options string is longer than maxByte[$maxByte] for \"${parameter.name}\"")
                val charset = options?.charset() ?: Charsets.CharsetType.ISO_88591.toCharset()
                // A non-zero bytes option selects the fixed-width writer. Otherwise writeString is
                // used.
                if (size != 0) writer.writeFixedString(value, size, charset)
                else writer.writeString(value, charset)
            }

            is Long -> {
                val size = options?.bytes ?: 4
                // The Long is narrowed with toInt, which keeps its low 32 bits, before the 3-byte
                // or 4-byte write.
                if (size == 4) writer.writeInt(value.toInt())
                else if (size == 3) writer.writeInt24(value.toInt())
                else throw IllegalArgumentException("Long parameter ${parameter.name} is only allowed to be of 3 or 4 bytes")
            }

            is Int -> {
                val size = options?.bytes ?: 4
                if (size == 4) writer.writeInt(value)
                else if (size == 3) writer.writeInt24(value)
                else throw IllegalArgumentException("Int parameter ${parameter.name} is only allowed to be of 3 or 4 bytes")
            }

            is Short -> {
                // For Short, Byte and Boolean, the mere presence of an options annotation is an
                // error, even one that sets no size.
                if (options != null) throw IllegalArgumentException("@Options not supported for Short parameter ${parameter.name}")
                writer.writeShort(value)
            }

            is Byte -> {
                if (options != null) throw IllegalArgumentException("@Options not supported for Byte parameter ${parameter.name}")
                writer.writeByte(value)
            }

            is Boolean -> {
                if (options != null) throw IllegalArgumentException("@Options not supported for Boolean parameter ${parameter.name}")
                // true is written as 1 and false as 0.
                writer.writeByte(if (value) 1 else 0)
            }

            is Unit -> {
                // Unit writes zero-filled padding of the configured length, one byte by default.
                val size = options?.bytes ?: 1
                if (size < 1) throw IllegalArgumentException("Not allowed to skip negative bytes, parameter: ${parameter.name}")
                writer.writeBytes(ByteArray(size))
            }

            is ByteArray -> {
                // bytes demands an exact array length and maxBytes sets an upper bound. A value of
                // 0 disables either check.
                val size = options?.bytes ?: 0
                if (size != 0 && value.size != size) throw IllegalArgumentException("@Options array is not the required size bytes[$size] for \"${parameter.name}\"")
                val maxByte = options?.maxBytes ?: 0
                if (maxByte != 0 && value.size > maxByte) throw IllegalArgumentException("@Options array is longer than maxByte[$maxByte] for \"${parameter.name}\"")
                writer.writeBytes(value)
            }

            is UnsignedByte -> {
                // Unsigned wrappers are written by their signed bit pattern, one and two bytes
                // with no size option.
                writer.writeByte(value.toByte())
            }

            is UnsignedShort -> {
                writer.writeShort(value.toShort())
            }

            is UnsignedInt -> {
                val size = options?.bytes ?: 4
                // UnsignedInt follows the same 3-byte or 4-byte choice as Int and Long.
                if (size == 4) writer.writeInt(value.toInt())
                else if (size == 3) writer.writeInt24(value.toInt())
                else throw IllegalArgumentException("UInt32 parameter ${parameter.name} is only allowed to be of 3 or 4 bytes")
            }

            is Bit -> {
                // A Bit is written as its text, fixed-width when a bytes option is given.
                val size = options?.bytes ?: 0
                val charset = options?.charset() ?: kotlin.text.Charsets.ISO_8859_1
                if (size != 0) writer.writeFixedString(value.toString(), size, charset)
                else writer.writeString(value.toString(), charset)
            }

            else -> throw UnsupportedTypeException(parameter.type, parameter.name.orEmpty())
        }
    }

    /**
     * Builds one message instance. It keeps a fresh cache for each call, so key expressions can
     * only refer to parameters that appear earlier in the same constructor.
     */
    suspend fun <T : Any> read(clazz: KClass<T>, reader: ByteReader, readRest: Boolean): T {
        val constructor =
            clazz.primaryConstructor ?: throw IllegalArgumentException("Class ${clazz.qualifiedName} must have a constructor")
        val params = mutableListOf<Pair<KParameter, Any?>>()
        val propertyValueCache = mutableMapOf<String, Any?>()

        for (parameter in constructor.parameters) {
            // Only the first CharsetArg on a parameter is used.
            val options = parameter.annotations.filterIsInstance<CharsetArg>().firstOrNull()
            // List parameters take the ParseArg path and require that annotation. All other
            // parameters go through readPropertyValue.
            if (parameter.type.isList()) {
                val listOption = parameter.annotations.filterIsInstance<ParseArg>().firstOrNull()
                    ?: throw IllegalArgumentException("List must have a @${ParseArg::class.simpleName} annotation")
                try {
                    val list = readPropertyList(
                        clazz, reader, parameter, listOption, propertyValueCache
                    )
                    params.add(parameter to list)
                } catch (e: Exception) {
                    reportReadError(
                        parameter,
                        "Error reading property list ${clazz.simpleName}.${parameter.name} (${parameter.type})",
                        e
                    )
                }
            } else {
                try {
                    val propertyValue = readPropertyValue(reader, parameter, options, propertyValueCache)
                    params.add(parameter to propertyValue)
                } catch (e: Exception) {
                    reportReadError(
                        parameter,
                        "Error reading property ${clazz.simpleName}.${parameter.name} (${parameter.type})",
                        e
                    )
                }
            }
        }

        // callBy leaves out any parameter that failed optionally, so its default is used.
        val body = constructor.callBy(params.toMap())

        // With readRest set, leftover bytes are only logged as hex, never parsed. For example,
        // bytes 0x0A and 0xFF appear as "0a, ff". A failure while reading the remainder is logged
        // and ignored.
        if (readRest) {
            try {
                val rest = reader.readRemaining()
                if (rest.isNotEmpty()) {
                    Log2.getLogger().log(
                        "MessageMapper",
                        "Rest of the unparsed message[message=${clazz.simpleName}, size=${rest.size}]:) " + rest.joinToString(
                            transform = { "%02x".format(it) })
                    )
                }
            } catch (e: Exception) {
                Log2.getLogger().log("MessageMapper", "Nothing to unparse")
            }
        }

        return body
    }

    /**
     * Decodes one field by testing the declared type against the branches below in order, so the
     * primitive and unsigned checks win over the enum and Codec branches. Every branch except
     * ByteArray stores its result in the cache under the parameter name.
     */
    suspend fun readPropertyValue(
        reader: ByteReader,
        parameter: KParameter,
        options: CharsetArg?,
        propertyValueCache: MutableMap<String, Any?>
    ): Any? {
        val type = parameter.type
        val isEnum = (type.classifier as KClass<*>).isSubclassOf(Enum::class)
        val isClass = type.classifier is KClass<*>

        val propertyValue: Any? = when {
            type.isString() -> {
                // Strings have no implicit length: a bytes option of at least 1 is mandatory, and
                // exactly that many bytes are read in the annotation's charset.
                val size = options?.bytes
                    ?: throw IllegalArgumentException("String parameter \"${parameter.name}\" need to be annotated with @BodyMapperOption")
                if (size < 1) throw IllegalArgumentException("String parameter\" ${parameter.name}\" need to be at least 1 byte long")
                val charset = options.charset()
                reader.readString(size, charset)
            }

            type.isInt() -> {
                val size = options?.bytes ?: 4
                // A 3-byte Int is read as a 24-bit value and then narrowed to Int, like the 4-byte
                // path.
                val value = if (size == 4) reader.readInt().toLong()
                else if (size == 3) reader.readInt24()
                else throw IllegalArgumentException("Int parameter \"${parameter.name}\" is only allowed to be of 3 or 4 bytes")
                value.toInt()
            }

            type.isLong() -> {
                val size = options?.bytes ?: 4
                if (size == 4) reader.readInt().toLong()
                else if (size == 3) reader.readInt24().toLong()
                else throw IllegalArgumentException("Int parameter \"${parameter.name}\" is only allowed to be of 3 or 4 bytes")
            }

            type.isShort() -> {
                val size = options?.bytes ?: 2
                if (size != 2) throw IllegalArgumentException("A Short must only have size 2 parameter: \"${parameter.name}\"")
                // Short, Byte and Boolean accept an options annotation only if its size matches
                // their fixed width.
                reader.readShort().toShort()
            }

            type.isByte() -> {
                val size = options?.bytes ?: 1
                if (size != 1) throw IllegalArgumentException("A Byte must only have size 1 parameter: \"${parameter.name}\"")
                reader.readByte().toByte()
            }

            type.isBoolean() -> {
                val size = options?.bytes ?: 1
                if (size != 1) throw IllegalArgumentException("A Boolean must only have size 1 parameter: \"${parameter.name}\"")
                // Any non-zero byte reads as true.
                reader.readByte().toInt() != 0
            }

            type.isUnit() -> {
                val size = options?.bytes ?: 1
                if (size < 1) throw IllegalArgumentException("Not allowed to skip negative bytes, parameter: \"${parameter.name}\"")
                // Skips the padding bytes, and whatever skip returns becomes the cached value.
                reader.skip(size)
            }

            type.isUInt8() -> {
                // UInt8 and UInt16 ignore options and always read one and two bytes.
                UnsignedByte(reader.readUnsignedByte().toByte())
            }

            type.isUInt16() -> {
                UnsignedShort(reader.readUnsignedShort().toShort())
            }

            type.isUInt32() -> {
                val size = options?.bytes ?: 4
                // UInt32 supports 3 or 4 bytes and is stored by bit pattern in UnsignedInt.
                if (size == 4) UnsignedInt(reader.readUnsignedInt().toInt())
                else if (size == 3) UnsignedInt(reader.readUnsignedInt24().toInt())
                else throw IllegalArgumentException("Int parameter ${parameter.name} is only allowed to be of 3 or 4 bytes")
            }

            type.isUIntString() -> {
                val size = options?.bytes
                    ?: throw IllegalArgumentException("String parameter \"${parameter.name}\" need to be annotated with @BodyMapperOption")
                if (size < 1) throw IllegalArgumentException("String parameter\" ${parameter.name}\" need to be at least 1 byte long")
                val charset = options.charset()
                // An empty decoded string becomes Bit("0"), so a Bit field never holds an empty
                // string from this path.
                reader.readString(size, charset).let { if (it != "") Bit(it) else Bit("0") }
            }

            type.isByteArray() -> {
                // Byte arrays are returned directly and are not cached
                val size = options?.bytes ?: 0
                // A size of 0 consumes everything remaining, so any later parameter finds no data.
                return if (size == 0) reader.readRemaining() else reader.readBytes(size)
            }

            isEnum -> {
                // An enum whose companion is a Codec is decoded from getVersion() characters in
                // ISO-8859-1. Otherwise the companion must provide a parse function.
                val codec = (type.classifier as KClass<*>).companionObjectInstance as? Codec
                if (codec == null) {
                    readPropertyEnumValue(reader, parameter, options, propertyValueCache)
                } else {
                    val version: String = reader.readString(codec.version, Charsets.CharsetType.ISO_88591.toCharset())
                    codec.decode(version.toByteArray(kotlin.text.Charsets.ISO_8859_1))
                }
            }

            // A non-enum class is only readable when its companion is a Codec. It is decoded from
            // codec.version characters, the same way as Codec enums.
            isClass -> {
                val codec = (type.classifier as KClass<*>).companionObjectInstance as? Codec
                    ?: throw UnsupportedTypeException(type, parameter.name.orEmpty())
                val version: String = reader.readString(codec.version, Charsets.CharsetType.ISO_88591.toCharset())
                codec.decode(version.toByteArray(kotlin.text.Charsets.ISO_8859_1))
            }

            else -> throw UnsupportedTypeException(type, parameter.name.orEmpty())
        }
        // Parameters without a name share the empty-string key, and later writes overwrite earlier
        // ones.
        propertyValueCache[parameter.name.orEmpty()] = propertyValue
        return propertyValue
    }

    companion object
}
