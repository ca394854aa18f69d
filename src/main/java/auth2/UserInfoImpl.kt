/*
 * Holds a user's profile fields behind UserInfo2. Hand-written equals, hashCode and toString cover
 * all seven fields, which gives the class data-class-style value semantics.
 */
package auth2

import com.torlatro.android.entities.CountryId
import com.torlatro.android.entities.CurrencyId
import com.torlatro.android.entities.TimeZoneId

class UserInfoImpl(
    val userId: String?,
    override val publicName: String?,
    val imageUrl: ProfileImageUrl?,
    val organizationId: String?,
    val timeZone: TimeZoneId,
    val country: CountryId?,
    val currency: CurrencyId
) : UserInfo2 {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so only another UserInfoImpl can match. Each field is then compared
        // with null-safe equality, so two nulls count as equal.
        if (other !is UserInfoImpl) return false

        if (userId != other.userId) return false
        if (publicName != other.publicName) return false
        if (imageUrl != other.imageUrl) return false
        if (organizationId != other.organizationId) return false
        if (timeZone != other.timeZone) return false
        if (country != other.country) return false
        if (currency != other.currency) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier hash: a null field adds 0, and Int overflow wraps around.
        // For example, with every nullable field null, a timeZone hash t and a currency hash c,
        // the result is 31*(31*t)+c = 961*t+c. Equal objects get equal hashes because equals
        // checks the same seven fields.
        var result = userId?.hashCode() ?: 0
        result = 31 * result + (publicName?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (organizationId?.hashCode() ?: 0)
        result = 31 * result + timeZone.hashCode()
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + currency.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserInfoImpl(" +
                "userId=$userId, " +
                "publicName=$publicName, " +
                "imageUrl=$imageUrl, " +
                "organizationId=$organizationId, " +
                "timeZone=$timeZone, " +
                "country=$country, " +
                "currency=$currency" +
                ")"
    }
}
