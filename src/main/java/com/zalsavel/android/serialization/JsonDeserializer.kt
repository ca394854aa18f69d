/*
 * Turns JSON text into a typed object, either from a class or from a TypeWrapper that keeps
 * generic arguments.
 */
package com.zalsavel.android.serialization

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.reflect.KClass

interface JsonDeserializer {

    fun <T : Any> deserialize(json: String, typeWrapper: TypeWrapper<T>): T

    fun <T : Any> deserialize(json: String, type: KClass<T>): T

    /**
     * Carries a generic target type past erasure: subclass it anonymously, as in
     * `object : TypeWrapper<List<Jwt>>() {}`.
     */
    abstract class TypeWrapper<T : Any> {
        /**
         * Reads the type argument of the direct superclass, so a wrapper must extend TypeWrapper
         * directly with a concrete argument.
         */
        private val type: Type =
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

        val rawType: Class<*>
            get() = (type as? ParameterizedType)?.rawType as? Class<*> ?: type as Class<*>

        val genericTypeArguments: Array<Type>
            get() = type.genericTypeArguments
    }
}
