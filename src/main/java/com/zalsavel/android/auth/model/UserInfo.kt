/*
 * Defines the parcelable account data for a user: name and contact fields, organization and its
 * settings, role and permission sets, currency, profile, location and string attributes, plus a
 * Locale built from localeTag.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable
import userdata.Currency2
import userdata.Profile
import userdata.UserLocation
import java.util.Locale

interface UserInfo : Parcelable {

    val userName: String
    val firstName: String?
    val lastName: String?
    val phoneNumber: String?
    val email: String?
    val organizationId: String
    val organizationSettings: OrganizationSettings?
    val roles: Set<String>
    val permissions: Set<String>
    val localeTag: String
    val currency: Currency2?
    val profile: Profile?
    val location: UserLocation?

    // Built from a locale tag of the form language_country
    val locale: Locale
        get() {
            // Example: "en_US" gives language "en" and country "US"; empty trailing parts, as in
            // "en_US_", are dropped, and parts past the second are ignored.
            val (language, country) = localeTag.split("_".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            return Locale(language, country)
        }
    val attributes: Map<String, String?>
}
