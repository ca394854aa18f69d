package com.fenvevo.optimizely

/**
 * Wrapper class for SDK features: A/B testing,
 * including Feature Flags, and Analytics.
 */
interface Optimizely : OptimizelyRemoteConfig, OptimizelyAnalytics {
    /**
     * Checks whether the Optimizely instance has finished initialization successfully.
     */
    val isInitialized: Boolean

    /**
     * Subscribes to updates from Remote config and runs the handler when synced.
     **/
    fun subscribeToConfigUpdates(key: String, handler: () -> Unit)

    /**
     * Unsubscribes from listening for config updates.
     */
    fun unsubscribeFromConfigUpdates(key: String)

    /**
     * Sets a specific user attribute.
     */
    fun setUserAttribute(key: String, value: Any?)

    /**
     * Sets specific user attributes.
     */
    fun setUserAttributes(userAttributes: Map<String, Any?>)

    /**
     * Clears the user attributes.
     */
    fun clearUserAttributes()

    /**
     * Returns current UserId.
     */
    fun getUserId(): String?
}
