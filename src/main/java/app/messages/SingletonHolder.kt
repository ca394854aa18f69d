@file:JvmName("SingletonHolder")

package app.messages

import app.provider.Provider
import app.provider.ProviderSource

// Shared provider, created on first access
private val provider: Provider by lazy { Provider(ProviderSource.create()) }

/**
 * Every call returns the same Provider; the lazy delegate builds it once, on first use.
 */
fun getInstance(): Provider = provider
