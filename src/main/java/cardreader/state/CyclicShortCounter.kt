package cardreader.state

/**
 * Hands out numbers from [sequence], resetting it to [minValue] once it reaches [maxValue].
 */
internal class CyclicShortCounter(
    private val minValue: Int = 1,
    private val maxValue: Int = 128,
    private val sequence: Sequence = SequenceCounter(minValue),
) {

    fun nextShort(): Short {
        var number = sequence.incrementAndGet()

        // When compareAndSet fails, the value has changed since it was read, so it draws again.
        // Only minValue or a number below maxValue is returned. With the defaults, a draw of 128
        // resets to 1 and returns 1.
        while (number >= maxValue) {
            if (sequence.compareAndSet(number, minValue)) return minValue.toShort()
            number = sequence.incrementAndGet()
        }

        return number.toShort()
    }
}
