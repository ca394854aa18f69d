package app.texts

/**
 * The two texts a QR-code payment type shows about itself.
 */
interface QrcTexts {
    fun primaryText(): String
    fun secondaryText(): String

    /** Lets the factory be declared on QrcTexts itself. */
    companion object
}
