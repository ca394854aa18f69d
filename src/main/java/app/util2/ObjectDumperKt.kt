/*
 * Renders an object as a text table using Kotlin reflection, and can send that text to the logger
 * under a tag. dump first measures two column widths over the primary-constructor parameters. It
 * then writes one row per parameter, and after that one row per other public, non-suspend member
 * property, with dashed dividers between the sections. The KType extensions below check a type
 * against reference types held by SerializerRegistry, and most accept either of two registered
 * types.
 */
package app.util2

import app.logging2.Log2
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KVisibility
import kotlin.reflect.full.isSubtypeOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.typeOf

/**
 * The whole dump is built before anything is logged, so an exception from dump, such as for a
 * class without a primary constructor, reaches the caller and nothing is logged.
 */
fun logObject(
    newObject: Any,
    tag: String,
) {
    Log2.getLogger().log(tag, dump(newObject))
}

fun dump(newObject: Any): String {
    val stringBuilder = StringBuilder()
    stringBuilder.appendLine()
    // The cast to KClass<Any> lets the property getters take newObject, which is sound because the
    // class came from newObject itself.
    @Suppress("UNCHECKED_CAST")
    val clazz = newObject::class as KClass<Any>

    val constructor =
        clazz.primaryConstructor
            ?: throw IllegalArgumentException("Class ${clazz.qualifiedName} must have a constructor")

    // Widest "name:" column, with room for the size of collection values
    val padding =
        constructor.parameters.maxOfOrNull { parameter ->
            val property = clazz.memberProperties.firstOrNull { it.name == parameter.name }
            // A parameter with no property of the same name adds zero width and gets no row below.
            if (property == null) {
                0
            } else {
                // A collection label carries its size: a parameter items holding 3 elements
                // measures "items[3]", which is 8 characters, plus 2 for the colon and a space,
                // giving 10.
                if (property.returnType.isSubtypeOf(typeOf<Collection<*>>())) {
                    "${parameter.name}[${(property.get(newObject) as Collection<*>).size}]".length + 2
                } else {
                    (parameter.name?.length ?: 0) + 2
                }
            }
        } ?: 0

    // Widest value column; collection values are not counted
    val typePadding =
        constructor.parameters.maxOfOrNull { parameter ->
            val property = clazz.memberProperties.firstOrNull { it.name == parameter.name }

            if (property == null) {
                0
            } else {
                // Collection values are printed but not measured, so a long list does not widen
                // every row; its text runs past the column instead.
                if (property.returnType.isSubtypeOf(typeOf<Collection<*>>())) {
                    0
                } else {
                    "${property.get(newObject)}".length
                }
            }
        } ?: 0

    stringBuilder.appendLine("--------------${clazz.simpleName}----------------")

    constructor.parameters.forEach { parameter ->
        val property = clazz.memberProperties.firstOrNull { it.name == parameter.name } ?: return@forEach
        val value = property.get(newObject)
        val returnType = parameter.type
        // Keeps only the text after the last dot of the declared parameter type, so kotlin.Int
        // becomes Int.
        val type = returnType.toString().split(".").lastOrNull()
        stringBuilder.appendLine(
            "${
                if (property.returnType.isSubtypeOf(typeOf<Collection<*>>())) {
                    "${parameter.name}[${(value as Collection<*>).size}]:"
                } else {
                    "${parameter.name}:"
                }.padEnd(padding)
            }${"$value".padEnd(typePadding)} [$type]",
        )
    }

    stringBuilder.appendLine("------------------------------")

    // This section covers properties that match no constructor parameter by name. It shows the
    // full return type, and it reuses the column widths above even though these values were never
    // measured.
    clazz
        .memberProperties
        .filterNot { member ->
            constructor.parameters.any { it.name == member.name }
        }.forEach { member ->
            if (!member.isSuspend && member.visibility == KVisibility.PUBLIC) {
                // Reached only for public, non-suspend properties; reading the value calls the
                // property's getter.
                val value = member.get(newObject)
                val returnType = member.returnType
                stringBuilder.appendLine(
                    "${
                        "${member.name}:".padEnd(padding)
                    }${"$value".padEnd(typePadding)} [$returnType]",
                )
            }
        }

    stringBuilder.appendLine("------------------------------")
    return stringBuilder.toString()
}

/**
 * Supplies a List<Any> KType, through its function reference, for isList.
 */
private fun listOfAnyFn(): List<Any> = emptyList()

fun KType.isUnit() = isSubtypeOf(SerializerRegistry.unitSerializer)

fun KType.isUIntString() = isSubtypeOf(SerializerRegistry.bitSerializer) || isSubtypeOf(SerializerRegistry.nullableBitSerializer)

fun KType.isByteArray() = isSubtypeOf(SerializerRegistry.byteArraySerializer)

fun KType.isUInt8() = isSubtypeOf(SerializerRegistry.unsignedByteSerializer) || isSubtypeOf(SerializerRegistry.nullableUnsignedByteSerializer)

fun KType.isUInt16() = isSubtypeOf(SerializerRegistry.unsignedShortSerializer) || isSubtypeOf(SerializerRegistry.nullableUnsignedShortSerializer)

fun KType.isUInt32() = isSubtypeOf(SerializerRegistry.unsignedIntSerializer) || isSubtypeOf(SerializerRegistry.nullableUnsignedIntSerializer)

/**
 * List is covariant, so a list of any non-null element type passes; List<String?> fails because
 * String? is not a subtype of Any.
 */
fun KType.isList() = isSubtypeOf(::listOfAnyFn.returnType)

fun KType.isBoolean() = isSubtypeOf(SerializerRegistry.booleanSerializer) || isSubtypeOf(SerializerRegistry.plainBooleanSerializer)

fun KType.isInt() = isSubtypeOf(SerializerRegistry.intSerializer) || isSubtypeOf(SerializerRegistry.plainIntSerializer)

fun KType.isShort() = isSubtypeOf(SerializerRegistry.shortSerializer) || isSubtypeOf(SerializerRegistry.plainShortSerializer)

fun KType.isLong() = isSubtypeOf(SerializerRegistry.longSerializer) || isSubtypeOf(SerializerRegistry.plainLongSerializer)

fun KType.isByte() = isSubtypeOf(SerializerRegistry.byteSerializer) || isSubtypeOf(SerializerRegistry.plainByteSerializer)

fun KType.isString() = isSubtypeOf(SerializerRegistry.stringSerializer) || isSubtypeOf(SerializerRegistry.plainStringSerializer)
