package com.fenvevo.base.analytics.observability

interface FirebaseWrapper {
    /** Tags crash reports with the signed-in user. */
    fun setUserIdentifier(userIdentifier: String)
}
