/*
 * Models a payment's accessibility state: a default singleton, or a speech or high-contrast
 * wrapper around a HighContrastScheme. Two wrappers are equal only when they are the same kind and
 * hold the very same scheme instance, not merely an equal one.
 */
package app.cardpayment

import cardreader.HighContrastScheme

internal sealed class AccessibilityMode {
    object DefaultMode : AccessibilityMode() {
        override fun equals(other: Any?): Boolean {
            return other === this
        }
    }

    class HighContrastMode(
        val type: HighContrastScheme,
    ) : AccessibilityMode() {
        override fun equals(other: Any?): Boolean {
            return when (other) {
                is HighContrastMode -> other.type === this.type
                else -> false
            }
        }

        override fun hashCode(): Int {
            // The identity hash agrees with the === test in equals.
            return System.identityHashCode(type)
        }
    }

    class SpeechMode(
        val type: HighContrastScheme,
    ) : AccessibilityMode() {
        override fun equals(other: Any?): Boolean {
            return when (other) {
                is SpeechMode -> other.type === this.type
                else -> false
            }
        }

        override fun hashCode(): Int {
            return System.identityHashCode(type)
        }
    }
}
