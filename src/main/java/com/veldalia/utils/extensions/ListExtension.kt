/*
 * Helpers over a nullable integer list: finding the first gap of missing values from a starting
 * number, and the maximum.
 */
package com.veldalia.utils.extensions

fun List<Int>?.getFirstMissingRange(startAt: Int): Pair<Int, Int>? {
    this?.let {
        val numbers = it.sorted()

        if (numbers.isEmpty()) return null

        if (numbers.size == 1) {
            // With [8] and startAt 5, this gives (5, 7).
            return if (numbers[0] > startAt) Pair(startAt, numbers[0] - 1) else null
        }

        // Starting one below startAt makes startAt itself count as missing. For [5, 6, 9] from 5:
        // 5 and 6 follow in turn, then 9 − 6 > 1 gives (7, 8).
        var nextNumber = startAt - 1

        numbers.forEachIndexed { index, number ->
            if (number - nextNumber > 1) {
                return Pair(nextNumber + 1, number - 1)
            }
            nextNumber = number
            if (index == numbers.size - 1) {
                return null
            }
        }
    }
    return null
}

fun List<Int>?.getMax(): Int? {
    return this?.maxOrNull()
}
