/*
 * Exposes a Flow that emits UserDetailsProvider instances to its collectors.
 */
package com.fenvevo.base.common.config

import kotlinx.coroutines.flow.Flow

interface UserDetailsProviderNotification {
    val changeFlow: Flow<UserDetailsProvider>
}
