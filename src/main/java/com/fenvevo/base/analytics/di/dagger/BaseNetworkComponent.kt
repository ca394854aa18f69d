/*
 * Exposes the app's OkHttpClient to components that depend on this interface.
 */
package com.fenvevo.base.analytics.di.dagger

import okhttp3.OkHttpClient

interface BaseNetworkComponent {

    fun okHttpClient(): OkHttpClient
}
