/*
 * Supplies an injectable Optimizely implementation that stores and sends nothing and answers every
 * query with a fixed default. Tracking, user attributes, super properties, config subscriptions,
 * fetch and flush are all ignored, so handlers passed to subscribeToConfigUpdates never run. Flag
 * lookups return false for booleans and null for the other types, and the cached variants answer
 * the same way.
 */
package com.fenvevo.merchant.reader.tracking.stub

import android.os.Bundle
import com.fenvevo.optimizely.Optimizely
import javax.inject.Inject

class OptimizelyStub @Inject constructor() : Optimizely {
    /**
     * Stays false for the life of the object, since nothing ever initializes it.
     */
    override val isInitialized: Boolean = false

    /**
     * The setter discards its value, so isEnabled still reads false after being set to true.
     */
    override var isEnabled: Boolean
        get() = false
        set(value) {
            /* Do nothing */
        }

    override fun subscribeToConfigUpdates(key: String, handler: () -> Unit) {
        /* Do nothing */
    }

    override fun unsubscribeFromConfigUpdates(key: String) {
        /* Do nothing */
    }

    override fun fetch(minimumIntervalSeconds: Long) {
        /* Do nothing */
    }

    override fun clearCache() {
        /* Do nothing */
    }

    /**
     * No user ID is ever held, because setUserID stores nothing.
     */
    override fun getUserId(): String? {
        return null
    }

    override fun setUserID(userId: String?) {
        /* Do nothing */
    }

    override fun setUserProperty(name: String, value: String?) {
        /* Do nothing */
    }

    override fun setUserProperties(properties: Bundle) {
        /* Do nothing */
    }

    override fun setUserAttribute(key: String, value: Any?) {
        /* Do nothing */
    }

    override fun setUserAttributes(userAttributes: Map<String, Any?>) {
        /* Do nothing */
    }

    override fun clearUserAttributes() {
        /* Do nothing */
    }

    override fun setSuperProperties(properties: Bundle) {
        /* Do nothing */
    }

    override fun trackEvent(eventName: String, parameters: Bundle?) {
        /* Do nothing */
    }

    override fun setCurrentScreen(screenName: String) {
        /* Do nothing */
    }

    override fun setCurrentScreen(screenName: String, parameters: Bundle?) {
        /* Do nothing */
    }

    override fun flush() {
        /* Do nothing */
    }

    /**
     * Every boolean flag read through this stub is off.
     */
    override fun boolForIdentifier(identifier: String): Boolean {
        return false
    }

    /**
     * Returns null rather than a number, so callers see the value as absent.
     */
    override fun longForIdentifier(identifier: String): Long? {
        return null
    }

    override fun doubleForIdentifier(identifier: String): Double? {
        return null
    }

    override fun stringForIdentifier(identifier: String): String? {
        return null
    }

    override fun cachedBoolForIdentifier(identifier: String): Boolean {
        return false
    }

    override fun cachedLongForIdentifier(identifier: String): Long? {
        return null
    }

    override fun cachedDoubleForIdentifier(identifier: String): Double? {
        return null
    }

    override fun cachedStringForIdentifier(identifier: String): String? {
        return null
    }
}
