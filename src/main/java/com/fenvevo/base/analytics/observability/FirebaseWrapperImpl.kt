/*
 * Implements FirebaseWrapper by forwarding the user identifier to the shared Crashlytics
 * instance's setUserId.
 */
package com.fenvevo.base.analytics.observability

import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject

class FirebaseWrapperImpl @Inject constructor() : FirebaseWrapper {

    override fun setUserIdentifier(userIdentifier : String) {
        return FirebaseCrashlytics.getInstance()
            .setUserId(userIdentifier)
    }
}
