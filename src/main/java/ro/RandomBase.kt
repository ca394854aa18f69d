/*
 * Abstract integer source whose companion, Default, forwards nextInt to one instance built by
 * RandomFactory when the companion initializes.
 */
package ro

import ho.RandomFactory
import java.io.Serializable

public abstract class RandomBase {

    public abstract fun nextInt(): Int

    public companion object Default : RandomBase(), Serializable {

        private val defaultRandom: RandomBase = RandomFactory.defaultRandom()

        public override fun nextInt(): Int =
            defaultRandom.nextInt()
    }
}
