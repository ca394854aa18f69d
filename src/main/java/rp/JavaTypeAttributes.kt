/*
 * Immutable type attributes with Java-specific flags. Every with-method returns a changed copy and
 * leaves the original untouched. equals and hashCode leave out visitedTypeParameters, so
 * attributes that differ only in visited parameters compare equal.
 */
package rp

import dp.TypeParameter
import uq.SimpleType
import uq.TypeAttributes
import uq.TypeUsage

class JavaTypeAttributes(
    override val howThisTypeIsUsed: TypeUsage,
    val flexibility: Flexibility = Flexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    override val visitedTypeParameters: Set<TypeParameter>? = null,
    override val defaultType: SimpleType? = null
) : TypeAttributes(howThisTypeIsUsed, visitedTypeParameters, defaultType) {

    /**
     * Hand-written because this is not a data class. Any argument left out keeps the current
     * value.
     */
    fun copy(
        howThisTypeIsUsed: TypeUsage = this.howThisTypeIsUsed,
        flexibility: Flexibility = this.flexibility,
        isRaw: Boolean = this.isRaw,
        isForAnnotationParameter: Boolean = this.isForAnnotationParameter,
        visitedTypeParameters: Set<TypeParameter>? = this.visitedTypeParameters,
        defaultType: SimpleType? = this.defaultType
    ) =
        JavaTypeAttributes(
            howThisTypeIsUsed, flexibility, isRaw, isForAnnotationParameter,
            visitedTypeParameters, defaultType,
        )

    override fun equals(other: Any?): Boolean {
        // This is an is-check, so subclasses can be equal to this class. visitedTypeParameters is
        // left out of the comparison on purpose.
        if (other !is JavaTypeAttributes) return false

        return other.defaultType == defaultType
                && other.howThisTypeIsUsed == howThisTypeIsUsed
                && other.flexibility == flexibility
                && other.isRaw == isRaw
                && other.isForAnnotationParameter == isForAnnotationParameter
    }

    fun withFlexibility(flexibility: Flexibility) = copy(flexibility = flexibility)
    fun withRaw(isRaw: Boolean) = copy(isRaw = isRaw)

    override fun withDefaultType(defaultType: SimpleType?) = copy(defaultType = defaultType)

    override fun withTypeParameter(typeParameter: TypeParameter): JavaTypeAttributes {
        // plus builds a new set, so the old attributes keep their own set. A null set starts fresh
        // with just this parameter.
        return copy(visitedTypeParameters = visitedTypeParameters?.plus(typeParameter) ?: setOf(typeParameter))
    }

    /**
     * Each step computes result = 32 * result + field, because += adds 31 * result on top of
     * result. Example: with a null defaultType, result starts at 0 and becomes h(usage), then 32 *
     * h(usage) + h(flexibility). The fields match those in equals, which keeps the hash consistent
     * with it.
     */
    override fun hashCode(): Int {
        var result = defaultType?.hashCode() ?: 0
        result += 31 * result + howThisTypeIsUsed.hashCode()
        result += 31 * result + flexibility.hashCode()
        result += 31 * result + (if (isRaw) 1 else 0)
        result += 31 * result + (if (isForAnnotationParameter) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "JavaTypeAttributes(" +
                "howThisTypeIsUsed=$howThisTypeIsUsed, " +
                "flexibility=$flexibility, " +
                "isRaw=$isRaw, " +
                "isForAnnotationParameter=$isForAnnotationParameter, " +
                "visitedTypeParameters=$visitedTypeParameters, " +
                "defaultType=$defaultType" +
                ")"
    }

}
