/*
 * Turns an object graph into a JsonElement tree by reflection. serializeToJson picks a branch by
 * runtime type and recurses into elements of iterables and arrays, into map values, and into
 * fields of other objects marked with JsonSerialize, whose value becomes the JSON key.
 * serializeToString only renders that tree as text.
 */
package com.zalsavel.android.serialization

import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.math.BigDecimal
import kotlin.reflect.KClass

class JsonSerializerImpl : JsonSerializer {

    override fun serializeToJson(obj: Any?): JsonElement {
        // A null input yields JsonNull before any type test runs.
        val clazz = obj?.let {
            it::class.java
        } ?: return JsonNull()

        // The first matching branch wins, so Class, KClass, BigDecimal and enums are handled
        // before the boxed primitives and the containers.
        return when {
            obj is Class<*> -> JsonPrimitive(obj.name)
            obj is KClass<*> -> JsonPrimitive(obj.java.name)
            clazz.isBigDecimal -> JsonPrimitive(obj as BigDecimal)
            obj is Enum<*> -> JsonPrimitive(obj.name)
            clazz.isBoolean -> JsonPrimitive(obj as Boolean)
            clazz.isInt -> JsonPrimitive(obj as Int)
            clazz.isLong -> JsonPrimitive(obj as Long)
            clazz.isShort -> JsonPrimitive(obj as Short)
            clazz.isFloat -> JsonPrimitive(obj as Float)
            clazz.isDouble -> JsonPrimitive(obj as Double)
            clazz.isString -> JsonPrimitive(obj as String)
            clazz.isIterable -> JsonArray().apply {
                (obj as Iterable<*>).forEach {
                    push(serializeToJson(it))
                }
            }
            // Uses java.lang.reflect.Array so primitive arrays such as IntArray are read too, each
            // element coming back boxed.
            clazz.isArray -> JsonArray().apply {
                (0 until java.lang.reflect.Array.getLength(obj)).forEach {
                    push(serializeToJson(java.lang.reflect.Array.get(obj, it)))
                }
            }
            clazz.isMap -> JsonObject().apply {
                (obj as Map<*, *>).forEach {
                    // Keys are turned to text with toString, so an Int key 1 becomes "1".
                    put(it.key.toString(), serializeToJson(it.value))
                }
            }
            else -> JsonObject().apply {
                val fields = clazz.getAllFields().filter {
                    it.isAnnotationPresent(JsonSerialize::class.java)
                }.associateBy({ it }, { it.getAnnotation(JsonSerialize::class.java) })

                // Annotations on Kotlin properties sit on synthetic "<property>$annotations" methods
                val methods = clazz.getAllMethods().filter {
                    it.isAnnotationPresent(JsonSerialize::class.java)
                }.associateBy({ clazz.findField(it.name.split("\$annotations")[0]) }, { it.getAnnotation(JsonSerialize::class.java) })

                (fields + methods).forEach { (field, annotation) ->
                    field?.let {
                        // Opens the field for reading and afterwards sets its accessibility back
                        // to what it was.
                        val wasAccessible = field.isAccessible
                        field.isAccessible = true
                        put(annotation.value, serializeToJson(field.get(obj)))
                        field.isAccessible = wasAccessible
                    }
                }
            }
        }
    }

    override fun serializeToString(obj: Any?): String {
        return serializeToJson(obj).toString()
    }
}
