/*
 * Holds a reflected constructor together with its raw parameter types, generic parameter types and
 * parameter annotations.
 */
package com.zalsavel.android.serialization

import java.lang.annotation.Annotation
import java.lang.reflect.Constructor
import java.lang.reflect.Type

internal class ConstructorInfo(
    val constructor: Constructor<*>,
    val parameterTypes: Array<Class<*>>,
    val genericParameterTypes: Array<Type>,
    val parameterAnnotations: Iterable<Annotation>
)
