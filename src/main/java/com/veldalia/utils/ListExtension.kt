package com.veldalia.utils

/**
 * Sorts the list and sends back the first missing range of ids, starting from minRangeId,
 * or null when no id is missing before the last one.
 */
fun List<Int>?.getFirstMissingRange(minRangeId: Int) : Pair<Int, Int>? {
    // Duplicates are harmless: a gap of zero never opens a range.
    val sortedList = this?.sorted() ?: return null

    if (sortedList.isEmpty()) {
        return null
    }
    else if (sortedList.size == 1) {
        if (sortedList[0] > minRangeId) {
            return Pair(minRangeId, sortedList[0]-1)
        }
        else {
            return null
        }
    }

    // Example: [5, 3, 7] with minRangeId 3 sorts to [3, 5, 7] and returns (4, 4).
    var lastId = minRangeId -1
    sortedList.forEachIndexed { _ /*index*/, uniqueId ->
        if (uniqueId - lastId > 1) {
            val start = lastId+1
            val end = uniqueId-1
            return Pair(start, end)
        } else {
            lastId = uniqueId
        }
    }
    return null
}

/**
 * Null for both a null and an empty list.
 */
fun List<Int>?.getMax() : Int? = this?.maxOrNull()
