/*
 * Reflection helpers for inspecting classes during serialization: field and method lookups that
 * walk the superclass chain, and type tests built on isAssignableFrom, so a subclass passes its
 * parent's test (a LinkedHashMap class passes isHashMap).
 */
package com.zalsavel.android.serialization

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.TreeMap

/**
 * Collects this class's declared fields first, then recursively those of each superclass, stopping
 * at a class whose superclass is null, such as Object or an interface; private and static fields
 * are included.
 */
internal fun Class<*>.getAllFields(): Array<Field> {
    val fields = declaredFields
    return fields + if (superclass != null) superclass.getAllFields() else emptyArray()
}

/**
 * Since getAllFields lists subclass fields before inherited ones, a field shadowing a superclass
 * field of the same name is the one returned; null if none matches.
 */
internal fun Class<*>.findField(name: String): Field? {
    return getAllFields().firstOrNull { it.name == name }
}

/**
 * Same walk as getAllFields, so private and static methods are included but methods declared only
 * on interfaces are not.
 */
internal fun Class<*>.getAllMethods(): Array<Method> {
    val methods = declaredMethods
    return methods + if (superclass != null) superclass.getAllMethods() else emptyArray()
}

internal val Class<*>.isHashMap
    get() = HashMap::class.java.isAssignableFrom(this)
internal val Class<*>.isHashSet
    get() = HashSet::class.java.isAssignableFrom(this)
internal val Class<*>.isArrayList
    get() = ArrayList::class.java.isAssignableFrom(this)
internal val Class<*>.isTreeMap
    get() = TreeMap::class.java.isAssignableFrom(this)
internal val Class<*>.isLinkedHashSet
    get() = LinkedHashSet::class.java.isAssignableFrom(this)
internal val Class<*>.isLinkedList
    get() = LinkedList::class.java.isAssignableFrom(this)
internal val Class<*>.isMap
    get() = Map::class.java.isAssignableFrom(this)
internal val Class<*>.isMutableMap
    get() = Map::class.java.isAssignableFrom(this)
internal val Class<*>.isSet
    get() = Set::class.java.isAssignableFrom(this)
internal val Class<*>.isMutableSet
    get() = Set::class.java.isAssignableFrom(this)
internal val Class<*>.isList
    get() = List::class.java.isAssignableFrom(this)
internal val Class<*>.isMutableList
    get() = List::class.java.isAssignableFrom(this)
internal val Class<*>.isCollection
    get() = Collection::class.java.isAssignableFrom(this)
internal val Class<*>.isIterable
    get() = Iterable::class.java.isAssignableFrom(this)

internal val Class<*>.isJsonElement
    get() = JsonElement::class.java.isAssignableFrom(this)

/**
 * Short::class.java is the primitive short class and javaObjectType the boxed Short, so both
 * primitive and boxed fields match; the number and boolean tests below use the same three checks.
 */
internal val Class<*>.isShort
    get() = Short::class.java.isAssignableFrom(this) ||
            Short::class.javaObjectType.isAssignableFrom(this) ||
            Short::class.javaPrimitiveType?.isAssignableFrom(this) == true

internal val Class<*>.isInt
    get() = Int::class.java.isAssignableFrom(this) ||
            Int::class.javaObjectType.isAssignableFrom(this) ||
            Int::class.javaPrimitiveType?.isAssignableFrom(this) == true

internal val Class<*>.isString
    get() = String::class.java.isAssignableFrom(this)

internal val Class<*>.isDouble
    get() = Double::class.java.isAssignableFrom(this) ||
            Double::class.javaObjectType.isAssignableFrom(this) ||
            Double::class.javaPrimitiveType?.isAssignableFrom(this) == true

internal val Class<*>.isLong
    get() = Long::class.java.isAssignableFrom(this) ||
            Long::class.javaObjectType.isAssignableFrom(this) ||
            Long::class.javaPrimitiveType?.isAssignableFrom(this) == true

internal val Class<*>.isBoolean
    get() = Boolean::class.java.isAssignableFrom(this) ||
            Boolean::class.javaObjectType.isAssignableFrom(this) ||
            Boolean::class.javaPrimitiveType?.isAssignableFrom(this) == true

internal val Class<*>.isFloat
    get() = Float::class.java.isAssignableFrom(this) ||
            Float::class.javaObjectType.isAssignableFrom(this) ||
            Float::class.javaPrimitiveType?.isAssignableFrom(this) == true

internal val Class<*>.isBigDecimal
    get() = BigDecimal::class.java.isAssignableFrom(this)

/**
 * For a wildcard such as ? extends List<String> this returns the arguments of its first upper
 * bound, here [String]; for a parameterized type its actual arguments; for a plain class an empty
 * array.
 */
internal val Type.genericTypeArguments: Array<Type>
    get() = (this as? WildcardType)?.upperBounds?.firstOrNull()?.genericTypeArguments
        ?: ((this as? ParameterizedType)?.actualTypeArguments) ?: emptyArray()
