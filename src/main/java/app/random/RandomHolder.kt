/*
 * Serves random by reading threadLocal and casting its value to Random on every access.
 */
package app.random

import app.concurrent.ThreadLocalHolder
import java.util.Random

public class RandomHolder : RandomSource() {
   public val threadLocal: ThreadLocalHolder = ThreadLocalHolder(1)

   public override val random: Random
      get() = this.threadLocal.get() as Random
}
