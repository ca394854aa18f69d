/*
 * Records how a card was presented; isPresent is false only for Unknown and NotPresented, and true
 * for the three read states.
 */
package cardreader

enum class CardPresence {
    Unknown,
    NotPresented,
    CardInserted,
    CardSwiped,
    CtlsCardRead;

    val isPresent: Boolean get() = this != Unknown && this != NotPresented
}
