/*
 * Reads the MFA software key id from the preference store built under the name "auth", key
 * "mfaKeyId"; the getter re-reads it on every access, so login params built later see the latest
 * stored value.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin

import com.fenvevo.base.common.storage.PreferenceStorage
import com.fenvevo.base.common.storage.PreferenceStorageBuilder
import dagger.Reusable
import javax.inject.Inject

@Reusable
internal class ReaderMfaPreferenceStorage @Inject constructor(
    preferenceStorageBuilder: PreferenceStorageBuilder,
) {

    private val preferenceStorage: PreferenceStorage =
        preferenceStorageBuilder.build("auth")

    val softwareKeyId: String?
        get() = preferenceStorage.getString("mfaKeyId")
}
