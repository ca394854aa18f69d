/*
 * Provides an injectable FirebaseWrapper whose setUserIdentifier ignores its argument, so no user
 * identifier is set.
 */
package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.base.analytics.observability.FirebaseWrapper
import javax.inject.Inject

// FirebaseWrapper that does nothing.
class FirebaseWrapperStub @Inject constructor() : FirebaseWrapper {
    override fun setUserIdentifier(userIdentifier: String) {
        /* Do nothing */
    }
}
