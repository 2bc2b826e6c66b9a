/*
 * Supplies random values from the calling thread's ThreadLocalRandom.
 */
package app.util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

import pc.a_2

internal class ThreadLocalRandomSource : a_2() {
    /**
     * from is inclusive and until exclusive; from must be below until.
     */
    override fun c(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    /**
     * The returned instance belongs to the calling thread only.
     */
    override fun d(): Random {
        return ThreadLocalRandom.current()
    }
}
