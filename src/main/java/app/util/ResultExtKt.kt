/*
 * Converts the library's Success/Failure result into kotlin.Result, keeping either the value or
 * the error throwable.
 */
package app.util

import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success

internal fun <T, E : Throwable> Result<T, E>.asKotlinResult(): kotlin.Result<T> =
    when (this) {
        is Success -> kotlin.Result.success(value)
        is Failure -> kotlin.Result.failure(error)
    }
