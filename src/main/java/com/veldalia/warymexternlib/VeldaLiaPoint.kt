package com.veldalia.warymexternlib

import com.veldalia.localdbmgr.dbObjects.GeographicAreaPoint

/**
 * A point of a VeldaLiaArea: its centre, or one vertex of its polygon (the centre has no number).
 */
data class VeldaLiaPoint(
    val pointNumber: Int?,
    val latitude: Double,
    val longitude: Double
) {
    companion object {
        internal fun createCenterPoint(longitude: Double, latitude: Double): VeldaLiaPoint {
            return VeldaLiaPoint(null, latitude, longitude)
        }

        internal fun fromGeographicAreaPoint(geographicAreaPoint: GeographicAreaPoint): VeldaLiaPoint {
            return VeldaLiaPoint(
                geographicAreaPoint.pointNumber,
                geographicAreaPoint.latitude,
                geographicAreaPoint.longitude
            )
        }
    }
}
