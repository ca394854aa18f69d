/*
 * Builds JavaTypeAttributes from a TypeUsage with INFLEXIBLE flexibility and no default type. A
 * given type parameter seeds the visited set, and null leaves it null.
 */
package rp

import dp.TypeParameter
import uq.TypeUsage

fun TypeUsage.create(
    isForAnnotationParameter: Boolean = false,
    isRaw: Boolean = false,
    typeParameter: TypeParameter? = null
): JavaTypeAttributes {
    return JavaTypeAttributes(
        howThisTypeIsUsed = this,
        isRaw = isRaw,
        isForAnnotationParameter = isForAnnotationParameter,
        visitedTypeParameters = if (typeParameter != null) setOf(typeParameter) else null
    )
}
