/*
 * Converts a stored GeographicArea into a VeldaLiaArea view, building the center from the stored
 * longitude and latitude and mapping each stored area point, in order, to a VeldaLiaPoint.
 */
package com.veldalia.warymexternlib

import com.veldalia.localdbmgr.dbObjects.GeographicArea

data class VeldaLiaArea(
    val id: Int,
    val name: String,
    val description: String,
    val radius: Float,
    val center: VeldaLiaPoint,
    val polygon: List<VeldaLiaPoint>
) {
    companion object {
        /**
         * Id, name, description and radius are copied unchanged, so an area with id 0 or 1 still
         * carries its center and radius; only its polygon is left empty.
         */
        internal fun fromGeoGraphicArea(geographicArea: GeographicArea): VeldaLiaArea {
            return VeldaLiaArea(
                geographicArea.id,
                geographicArea.displayName,
                geographicArea.description,
                geographicArea.radius,
                VeldaLiaPoint.createCenterPoint(
                    geographicArea.centerLongitude,
                    geographicArea.centerLatitude
                ),
                // Areas with id 0 or 1 get no polygon points
                if (geographicArea.id !in arrayOf(0, 1))
                    geographicArea.geographicAreaPoints.map { waryAreaPoint ->
                        VeldaLiaPoint.fromGeographicAreaPoint(waryAreaPoint)
                    }
                else
                    emptyList()
            )
        }
    }
}
