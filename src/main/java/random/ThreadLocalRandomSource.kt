/*
 * Supplies a RandomSource whose random getter calls ThreadLocalRandom.current() on every read, so
 * each thread gets its own generator.
 */
package random

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * java ThreadLocal思想
 * @see RandomSource
 */
internal class ThreadLocalRandomSource : RandomSource() {
    override val random: Random
        get() = ThreadLocalRandom.current()
}
