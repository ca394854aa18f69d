/*
 * Builds large, medium and small variants of a profile image URL from one template. Equality and
 * hashing depend only on the template.
 */
package auth2

class ProfileImageUrlImpl(
    val template: String,
) : ActionCardApplied {
    /**
     * Each replace is case-sensitive and covers every "[size]"; for example "img/[size].png" gives
     * "img/l.png", and a template without the placeholder comes back unchanged.
     */
    val large = template.replace("[size]", "l", false)
    val medium = template.replace("[size]", "m", false)
    val small = template.replace("[size]", "s", false)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileImageUrlImpl) return false

        if (template != other.template) return false

        return true
    }

    override fun hashCode(): Int {
        return template.hashCode()
    }

    override fun toString(): String {
        return "ProfileImageUrlImpl(template=$template)"
    }
}
