/*
 * Maps a torlatro UserInfo entity to UserInfoImpl field by field; a null imageUrlTemplate yields a
 * null imageUrl rather than a wrapper.
 */
package auth2

import com.torlatro.android.entities.UserInfo

fun UserInfo.toUserInfo(): UserInfo2 {
    return UserInfoImpl(
        userId = userUUID,
        publicName = publicName,
        imageUrl = imageUrlTemplate?.let { url ->
            ProfileImageUrlImpl(url)
        },
        organizationId = organizationUUID,
        timeZone = this@toUserInfo.timeZoneId,
        country = this@toUserInfo.countryId,
        currency = this@toUserInfo.currency
    )
}
