package com.zalsavel.android.auth.repository

/**
 * How a user config is got: from the device when it holds one ([CacheFirst]), from the backend
 * with the stored token and then kept ([SyncAndCacheResult], which skips the backend when not
 * [SyncAndCacheResult.force]d and a copy is held), or from the backend with a given token and not
 * kept ([FetchNew]).
 */
internal sealed class FetchPolicy

internal object CacheFirst : FetchPolicy()

internal class SyncAndCacheResult(val force: Boolean) : FetchPolicy()

internal class FetchNew(val accessToken: String?) : FetchPolicy()
