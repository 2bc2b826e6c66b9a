/*
 * Geometry helpers for Location that compare two fixes, flag poor accuracy or zero coordinates,
 * and test whether a fix lies inside a zone given as polygon vertices. In isInZone, an accuracy
 * circle that touches a vertex or an edge also counts as inside. Distances there are in degrees,
 * with latitude and longitude treated as a flat plane.
 */
package com.veldalia.locmgr

import android.location.Location

/**
 * The accuracy gap must be at most 2 m and the distance under 2 m; a null argument is never
 * similar. Example: accuracies 10 and 11 m, 1.5 m apart, count as similar.
 */
fun Location.isSimilar(loc: Location?): Boolean {
    loc?.let {
        if (Math.abs(accuracy - loc.accuracy) > SIMILAR_ACCURACY_THRESHOLD) {
            return false
        }
        return if (distanceTo(loc).toDouble() < SIMILAR_DISTANCE_THRESHOLD) {
            true
        } else {
            false
        }
    }

    return false
}

/**
 * Accuracy above 50 m counts as low; exactly 50 does not.
 */
fun Location.isLowAccuracy(): Boolean {
    return accuracy > ACCURACY_THRESHOLD
}

/**
 * A null receiver, or latitude and longitude both exactly 0.0, gives true.
 */
fun Location?.isNullIsland(): Boolean {
    return (this?.latitude ?: 0.0) == 0.0 && (this?.longitude ?: 0.0) == 0.0
}

fun Location.isInZone(locationList: List<Location>): Boolean {
    val zoneRange = locationList.toMutableList()
    if (zoneRange.isEmpty()) {
        return false
    }

    val x = latitude
    val y = longitude

    // accuracy radius expressed in degrees at this latitude
    val r = accuracy / (Math.cos(Math.toRadians(x)) * 111110)

    // Example: accuracy 111.11 m at latitude 0 gives r = 0.001 degrees; at latitude 60, cos is 0.5
    // and r doubles to 0.002. Fixes at exactly 0,0 or with r above one degree are rejected.
    if (x == 0.0 && y == 0.0 || r > 1.0) {
        return false
    }

    // Repeating the first vertex closes the polygon, so the loop also tests the edge from the last
    // vertex back to the first.
    zoneRange.add(zoneRange[0])
    var result = false
    var i = 0
    val s = zoneRange.size - 1
    while (i < s) {
        val vertex1 = zoneRange[i]
        val vertex2 = zoneRange[++i]
        val dLat1 = vertex1.latitude - x
        val dLon1 = vertex1.longitude - y
        val rSquare = r * r
        // the vertex lies within the accuracy radius
        if (dLon1 * dLon1 + dLat1 * dLat1 <= rSquare) {
            return true
        }
        val edgeLon = vertex2.longitude - vertex1.longitude
        val edgeLat = vertex2.latitude - vertex1.latitude
        val edgeSquare = edgeLat * edgeLat + edgeLon * edgeLon
        val lonFrom1 = y - vertex1.longitude
        val latFrom1 = x - vertex1.latitude
        val distSquare1 = latFrom1 * latFrom1 + lonFrom1 * lonFrom1
        val lonFrom2 = y - vertex2.longitude
        val latFrom2 = x - vertex2.latitude
        val distSquare2 = latFrom2 * latFrom2 + lonFrom2 * lonFrom2
        val sum = distSquare1 + distSquare2 - edgeSquare
        // the edge passes within the accuracy radius
        if ((distSquare1 * distSquare2 - sum * sum / 4) / edgeSquare <= rSquare && distSquare1 <= edgeSquare && distSquare2 <= edgeSquare) {
            return true
        }

        // Ray casting: each edge that straddles the fix's longitude with its crossing latitude
        // above x flips result, so an odd count means inside. Edges of constant longitude never
        // pass the straddle test, so the division by edgeLon is not reached for them.
        if ((vertex1.longitude <= y && y < vertex2.longitude || // an upward crossing
                        (vertex2.longitude <= y && y < vertex1.longitude)) // a downward crossing
                && x < edgeLat * lonFrom1 / edgeLon + vertex1.latitude
        ) {
            // x < intersect
            result = !result
        }
    } // for all edges in zone
    return result
}

/**
 * Meters, compared with Location.accuracy.
 */
const val ACCURACY_THRESHOLD = 50
const val SIMILAR_ACCURACY_THRESHOLD = 2
const val SIMILAR_DISTANCE_THRESHOLD = 2
