package ro

import java.util.Random

/**
 * Hands out the java.util.Random that a RandomBase draws its numbers from.
 */
internal abstract class RandomProvider {
    abstract fun random(): Random
}
