@file:JvmName("ResultKt")

package com.zalsavel.android.core.data.result

import com.zalsavel.android.core.data.maybe.Just
import com.zalsavel.android.core.data.maybe.Maybe
import com.zalsavel.android.core.data.maybe.None

/**
 * Wraps [this] into a [Failure].
 */
fun <E> E.asFailure() = Failure(this)

/**
 * Wraps [this] into [Success].
 */
fun <T> T.asSuccess() = Success(this)

/**
 * Applies [successTransform] if [Result] is [Success] or [failureTransform] for [Failure].
 */
inline fun <T1, T2, E1, E2> Result<T1, E1>.bimap(
    successTransform: (T1) -> T2,
    failureTransform: (E1) -> E2,
): Result<T2, E2> = fold({ successTransform(it).asSuccess() }, { failureTransform(it).asFailure() })

/**
 * Returns [this] if it is a [Failure] or applies [transform] if [Result] is [Success].
 */
inline fun <T1, T2, E> Result<T1, E>.flatMap(
    transform: (T1) -> Result<T2, E>,
): Result<T2, E> = when (this) {
    is Success -> transform(value)
    is Failure -> this
}

/**
 * Returns [this] if it is a [Success] or applies [transform] if [Result] is [Failure].
 */
inline fun <T, E1, E2> Result<T, E1>.flatMapFailure(
    transform: (E1) -> Result<T, E2>,
): Result<T, E2> = when (this) {
    is Success -> this
    is Failure -> transform(error)
}

/**
 * Applies [transform] if [Result] is [Success] or returns [this].
 */
inline fun <T1, T2, E> Result<T1, E>.flatMapSuccess(
    transform: (T1) -> Result<T2, E>,
): Result<T2, E> = when (this) {
    is Success -> transform(value)
    is Failure -> this
}

/**
 * Returns the result of either [ifSuccess] or [ifFailure] depending on the [Result].
 */
inline fun <T, E, R> Result<T, E>.fold(ifSuccess: (T) -> R, ifFailure: (E) -> R): R = when (this) {
    is Success -> ifSuccess(value)
    is Failure -> ifFailure(error)
}

/**
 * Returns the [T] if's a [Success] or throws an [IllegalArgumentException] if it's a [Failure].
 */
fun <T, E> Result<T, E>.get(): T = fold(
    ifSuccess = { it },
    ifFailure = { throw IllegalArgumentException("'Failure' doesn't have a value") },
)

/**
 * Returns the [E] if's a [Failure] or throws an [IllegalArgumentException] if it's a [Success].
 */
fun <T, E> Result<T, E>.getError(): E = fold(
    ifSuccess = { throw IllegalArgumentException("'Success' doesn't have an error") },
    ifFailure = { it },
)

/**
 * Returns the [E] if's a [Failure] or `null` if it's a [Success].
 */
fun <T, E> Result<T, E>.getErrorOrNull(): E? = fold(
    ifSuccess = { null },
    ifFailure = { it },
)

/**
 * Returns the [T] if it's a [Success] or [defaultValue] if it's a [Failure].
 */
fun <T, E> Result<T, E>.getOrDefault(defaultValue: T): T = fold(
    ifSuccess = { it },
    ifFailure = { defaultValue },
)

/**
 * Returns the [T] if it's a [Success] or `null` if it's a [Failure].
 */
fun <T, E> Result<T, E>.getOrNull(): T? = fold(
    ifSuccess = { it },
    ifFailure = { null },
)

/**
 * Returns [this] if it is a [Failure] or applies [transform] if [Result] is [Success].
 */
inline fun <T1, T2, E> Result<T1, E>.map(
    crossinline transform: (T1) -> T2,
): Result<T2, E> = when (this) {
    is Success -> transform(value).asSuccess()
    is Failure -> this
}

/**
 * Returns [this] if it is a [Success] or applies [transform] if [Result] is [Failure].
 */
inline fun <T, E1, E2> Result<T, E1>.mapFailure(
    crossinline transform: (E1) -> E2,
): Result<T, E2> = when (this) {
    is Success -> this
    is Failure -> transform(error).asFailure()
}

/**
 * Applies [transform] if [Result] is [Success] or returns [this].
 */
inline fun <T1, T2, E> Result<T1, E>.mapSuccess(
    crossinline transform: (T1) -> T2,
): Result<T2, E> = when (this) {
    is Success -> transform(value).asSuccess()
    is Failure -> this
}

/**
 * Converts [Result] to [Success] result or applies [transform] if it [Failure].
 */
inline fun <T, E> Result<T, E>.onErrorResume(
    crossinline transform: (E) -> T,
): Result<T, E> = when (this) {
    is Success -> this
    is Failure -> transform(error).asSuccess()
}

/**
 * Applies [action] if it's a [Failure]. Returns the original [Result].
 */
inline fun <T, E> Result<T, E>.onFailure(
    crossinline action: (E) -> Unit,
): Result<T, E> = also {
    // The action runs only for Failure, and also returns the receiver unchanged, so calls can
    // chain.
    if (it is Failure) action(it.error)
}

/**
 * Applies [action] if it's a [Success]. Returns the original [Result].
 */
inline fun <T, E> Result<T, E>.onSuccess(
    crossinline action: (T) -> Unit,
): Result<T, E> = also {
    // The action runs only for Success, and also returns the receiver unchanged, so calls can
    // chain.
    if (it is Success) action(it.value)
}

/**
 * Runs [block] and wraps the result in [Success] if no exception is thrown and [Failure] otherwise.
 */
fun <T> runCatchingToResult(block: () -> T): Result<T, Throwable> = try {
    // The block runs inside the try, so anything it throws ends up as Failure.
    block().asSuccess()
} catch (t: Throwable) {
    // Catches every Throwable, Errors included, and returns it instead of rethrowing.
    t.asFailure()
}

/**
 * Combines both values with [transform] if both are [Success]; otherwise fails with each error,
 * [None] standing for a result that succeeded.
 */
inline fun <T1, E1, T2, E2, R> zip(
    first: Result<T1, E1>,
    second: Result<T2, E2>,
    transform: (T1, T2) -> R,
): Result<R, Pair<Maybe<E1>, Maybe<E2>>> = if (first is Success && second is Success) {
    // Runs only when both succeed. An exception thrown by transform is not caught here.
    val result = transform(first.value, second.value)
    result.asSuccess()
} else {
    // Collects both errors, not just the first. For example, Failure(a) with Success(1) gives
    // Failure(Pair(Just(a), None)).
    Pair<Maybe<E1>, Maybe<E2>>(
        first = first.fold({ None }, { Just(it) }),
        second = second.fold({ None }, { Just(it) }),
    ).asFailure()
}

/**
 * Combines all three values with [transform] if all are [Success]; otherwise fails with each error,
 * [None] standing for a result that succeeded.
 */
inline fun <T1, E1, T2, E2, T3, E3, R>
        zip(
    first: Result<T1, E1>,
    second: Result<T2, E2>,
    third: Result<T3, E3>,
    transform: (T1, T2, T3) -> R,
): Result<R, Triple<Maybe<E1>, Maybe<E2>, Maybe<E3>>> =
    if (first is Success && second is Success && third is Success) {
        // Runs only when all three succeed. An exception thrown by transform propagates.
        val result = transform(first.value, second.value, third.value)
        result.asSuccess()
    } else {
        // Every position is reported. For example, Success, Failure(b), Failure(c) gives
        // Failure(Triple(None, Just(b), Just(c))).
        Triple<Maybe<E1>, Maybe<E2>, Maybe<E3>>(
            first = first.fold({ None }, { Just(it) }),
            second = second.fold({ None }, { Just(it) }),
            third = third.fold({ None }, { Just(it) }),
        ).asFailure()
    }
