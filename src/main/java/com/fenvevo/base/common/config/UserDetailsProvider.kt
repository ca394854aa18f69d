package com.fenvevo.base.common.config

/**
 * The signed-in merchant's details that feature flags, remote config and observability read.
 * Each value is null while no merchant is signed in.
 */
interface UserDetailsProvider {
    val merchantCode: String?
    val businessCountryCode: String?
    val businessCategoryCode: String?
}
