package attributes

/**
 * Where the currency goes relative to the number of an amount: before it (START) or after it
 * (END). CENTER places neither side.
 */
enum class Alignment {
    START,
    END,
    CENTER,
}
