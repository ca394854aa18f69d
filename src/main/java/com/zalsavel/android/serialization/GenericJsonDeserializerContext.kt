/*
 * Maps a parsed JSON tree onto Java types by reflection. accept converts the root to clazz, and
 * convert recurses, choosing a branch by node kind and by the target's raw class, while type
 * arguments set element and map-value types. Primitives go through convertPrimitive and
 * enumConstant, and other objects go through construct, which fills an annotated constructor. The
 * result stays in deserializedObject.
 */
package com.zalsavel.android.serialization

import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.SerializedName
import java.lang.annotation.Annotation
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Turns the tree into an instance of [clazz] (with [genericTypeArgs] for its type parameters).
 * Objects are built through the constructor whose parameters all carry [JsonDeserialize]; a
 * member missing from the JSON passes null.
 */
internal class GenericJsonDeserializerContext(
    private val clazz: Class<*>,
    private vararg val genericTypeArgs: Type,
) : JsonDeserializerContext {

    /**
     * Null until accept has run, and also when the root is JSON null.
     */
    override var deserializedObject: Any? = null
        private set

    override fun accept(root: JsonElement) {
        deserializedObject = convert(root, clazz, genericTypeArgs.asList())
    }

    /**
     * Splits a declared type, such as List<Foo>, into its raw class and its type arguments.
     */
    private fun convert(element: JsonElement, type: Type): Any? =
        convert(element, type.rawClass, type.genericTypeArguments.asList())

    private fun convert(element: JsonElement, raw: Class<*>, typeArgs: List<Type>): Any? {
        // JSON null gives null whatever the target is. A primitive constructor parameter then
        // fails in construct.
        if (element is JsonNull) return null
        // A target of a JsonElement type receives the subtree unchanged.
        if (raw.isJsonElement) return element
        return when {
            element is JsonPrimitive -> convertPrimitive(element, raw)
            // The first type argument sets the element type, and Any is used when there is none. A
            // Set target gets a LinkedHashSet, which keeps order and drops duplicates, and other
            // targets get a List.
            element is JsonArray && (raw.isIterable || raw == Any::class.java) -> {
                val elementType = typeArgs.firstOrNull() ?: Any::class.java
                val values = element.values.map { convert(it, elementType) }
                if (raw.isSet) values.toCollection(LinkedHashSet()) else values
            }
            // Java arrays are filled slot by slot through reflection, with the component type as
            // each element's target.
            element is JsonArray && raw.isArray -> {
                val values = java.lang.reflect.Array.newInstance(raw.componentType, element.length)
                element.values.forEachIndexed { i, value ->
                    java.lang.reflect.Array.set(values, i, convert(value, raw.componentType))
                }
                values
            }
            element is JsonObject && (raw.isMap || raw == Any::class.java) -> {
                // JSON names are always Strings, so only the second type argument, the value type,
                // matters. For example, Map<String, Int> converts each value to Int.
                val valueType = typeArgs.getOrNull(1) ?: Any::class.java
                element.members.mapValuesTo(LinkedHashMap()) { (_, value) -> convert(value, valueType) }
            }
            element is JsonObject -> construct(element, raw)
            else -> throw JsonDeserializationException("Cannot read $element as ${raw.name}")
        }
    }

    private fun convertPrimitive(element: JsonPrimitive, raw: Class<*>): Any = when {
        // A string value is kept as it is. Any other primitive read into a String goes through
        // asString.
        raw.isString -> element.asString.let { if (element.value is String) element.value else it }
        raw.isInt -> element.asInt
        raw.isLong -> element.asLong
        raw.isShort -> element.asShort
        raw.isDouble -> element.asDouble
        raw.isFloat -> element.asFloat
        raw.isBoolean -> element.asBoolean
        raw.isBigDecimal -> element.asBigDecimal
        // Enum constants match on their SerializedName value when they have one, else on their
        // name.
        raw.isEnum -> enumConstant(raw, element.value.toString())
        raw == Class::class.java -> Class.forName(element.value.toString())
        raw == kotlin.reflect.KClass::class.java -> Class.forName(element.value.toString()).kotlin
        raw == Any::class.java -> element.value
        else -> throw JsonDeserializationException("Cannot read ${element.value} as ${raw.name}")
    }

    private fun enumConstant(raw: Class<*>, name: String): Any =
        raw.enumConstants.firstOrNull { constant ->
            val constantName = (constant as Enum<*>).name
            // Each enum constant is a public field of its class, so getField finds it by name.
            val serializedName = raw.getField(constantName).getAnnotation(SerializedName::class.java)?.value
            name == (serializedName ?: constantName)
        } ?: throw JsonDeserializationException("No ${raw.name} named $name")

    private fun construct(element: JsonObject, raw: Class<*>): Any {
        // Takes the first declared constructor that has parameters and carries JsonDeserialize on
        // every one. mapNotNull drops parameters without the annotation, so the count equals the
        // parameter count only when all of them are annotated.
        val info = raw.declaredConstructors
            .map { constructor ->
                ConstructorInfo(
                    constructor,
                    constructor.parameterTypes,
                    constructor.genericParameterTypes,
                    constructor.parameterAnnotations.mapNotNull { annotations ->
                        annotations.firstOrNull { it is JsonDeserialize } as Annotation?
                    }
                )
            }
            .firstOrNull { it.parameterTypes.isNotEmpty() && it.parameterAnnotations.count() == it.parameterTypes.size }
            ?: throw JsonDeserializationException("${raw.name} has no constructor for JSON")
        // Each argument is the JSON member named by the parameter's annotation. A missing member
        // passes null.
        val arguments = info.parameterAnnotations.mapIndexed { i, annotation ->
            val member = element[(annotation as JsonDeserialize).value]
            // Generic parameter types are used here so that, for example, a List<Jwt> parameter
            // gets Jwt elements.
            if (member == null) null else convert(member, info.genericParameterTypes[i])
        }
        // Lets private constructors be called as well.
        info.constructor.isAccessible = true
        // Reflection errors and rejected arguments, such as null for an int, are rethrown as
        // JsonDeserializationException with the cause attached.
        return try {
            info.constructor.newInstance(*arguments.toTypedArray())
        } catch (e: ReflectiveOperationException) {
            throw JsonDeserializationException("Cannot build ${raw.name}", e)
        } catch (e: IllegalArgumentException) {
            throw JsonDeserializationException("Cannot build ${raw.name}", e)
        }
    }

    /**
     * A wildcard uses its first upper bound, so "? extends Foo" reads as Foo. Type variables and
     * other kinds fall back to Any.
     */
    private val Type.rawClass: Class<*>
        get() = when (this) {
            is Class<*> -> this
            is ParameterizedType -> rawType as Class<*>
            is WildcardType -> upperBounds.firstOrNull()?.rawClass ?: Any::class.java
            else -> Any::class.java
        }
}
