package analytics2

/**
 * How a timed connection ended.
 */
sealed class Outcome {
    object Success : Outcome() {
        override fun toString(): String = "Success"
    }

    data class Failure(val reason: String) : Outcome()
}
