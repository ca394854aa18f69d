/*
 * Keeps the first two and last two characters: "abcdef" becomes "ab..ef", and null or empty
 * becomes "null".
 */
package app.util

internal fun String?.abbreviate(): String =
    if (!isNullOrEmpty()) {
        "${take(2)}..${takeLast(2)}"
    } else {
        "null"
    }
