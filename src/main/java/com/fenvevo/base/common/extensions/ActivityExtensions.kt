package com.fenvevo.base.common.extensions

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** Lazily get an Intent extra by key, throwing if the extra is missing or null. */
inline fun <reified T> Activity.extra(key: String): Lazy<T> =
    lazy {
        // Read on first access, not at creation. A missing or null extra throws
        // IllegalStateException, and a value of another type throws ClassCastException.
        requireNotNull(intent.extras?.get(key)) { "didn't find extra with key $key" } as T
    }

/**
 * The id must belong to a NavHostFragment container. Otherwise the cast throws.
 */
fun AppCompatActivity.getNavController(id: Int): NavController {
    val navHost = supportFragmentManager.findFragmentById(id)
    return (navHost as NavHostFragment).navController
}

/**
 * Uses the receiver as owner, so the callback stops once it is destroyed.
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, callback: (T) -> Unit) = liveData.observe(this) {
    callback(it)
}

/**
 * Finish the activity, start the provided intent and, if [overrideTransition] is set, remove the
 * transitioning animation between the two activities.
 */
fun Activity.recreateWithIntent(
    intent: Intent,
    overrideTransition: Boolean = true
) {
    // The zero animations must follow finish and startActivity to replace the pending transition.
    finish()
    startActivity(intent)
    if (overrideTransition) {
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }
}
