/*
 * Maps each illustration layer to a Lottie KeyPath whose leading "**" wildcard matches the named
 * layer at any depth of the animation, so one entry can address that layer wherever it sits.
 */
package app.ui.style

import com.airbnb.lottie.model.KeyPath

enum class IllustrationLayer(val keyPath: KeyPath) {
    SHADOW_FILL(KeyPath("**", "Shadow Fill")),
    OUTLINE_STROKE(KeyPath("**", "Illustration Outline")),
    OUTLINE_STROKE2(KeyPath("**", "Illustration Outline 2")),
    OUTLINE_STROKE3(KeyPath("**", "Illustration Outline 3")),
    FILL(KeyPath("**", "Illustration Fill")),
    FILL2(KeyPath("**", "Illustration Fill 2")),
    FILL3(KeyPath("**", "Illustration Fill 3")),
}
