/*
 * Functional on/off check whose NoOp instance always reports false.
 */
package app.emv

fun interface BooleanCheck {

    fun isEnabled(): Boolean

    companion object {
        val NoOp = BooleanCheck { false }
    }

}
