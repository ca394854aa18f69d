package com.zalsavel.android.core.data.result

/**
 * Either a [Success] holding a [T] or a [Failure] holding an [E].
 */
sealed class Result<out T, out E>
