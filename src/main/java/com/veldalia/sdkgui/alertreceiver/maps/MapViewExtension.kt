package com.veldalia.sdkgui.alertreceiver.maps

import android.location.Location
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import org.osmdroid.tileprovider.MapTileCache
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polygon
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin

/**
 * Setting (system property) naming the base URL of the map tile server, e.g. "http://127.0.0.1:8080/";
 * tiles are fetched as {base}{zoom}/{x}/{y}.png. Unset: osmdroid's default tile source.
 */
const val TILE_SERVER_URL_PROPERTY = "veldalia.tiles.baseUrl"

fun MapView.setupTileProvider(currentAccuracy: Float = 500f) {
    // Set the tile source: the default one, or the tile server the setting names
    val tileServer = System.getProperty(TILE_SERVER_URL_PROPERTY)
    this.setTileSource(if (tileServer.isNullOrEmpty()) TileSourceFactory.DEFAULT_TILE_SOURCE
        else XYTileSource("VeldaLiaTiles", 0, 19, 256, ".png", arrayOf(tileServer)))

    // The tile provider must exist before the cache is created
    this.tileProvider!!
    MapTileCache()
}

fun MapView.autoZoom(accuracy: Float? = null) {
    val mapController = this.controller

    // Calculate zoom level based on accuracy, 100 m when unknown
    val zoomLevel = zoomLevelForAccuracy(accuracy ?: 100f)
    mapController.setZoom(zoomLevel.toDouble())
}

// Helper function to calculate zoom level based on accuracy
fun zoomLevelForAccuracy(accuracy: Float): Int {
    // The zoom is 15 minus log2(accuracy / 500), so each halving of accuracy zooms in one level:
    // 500 m gives 15, 250 m gives 16, 1000 m gives 14, and 100 m gives 17.32, truncated to 17.
    val maxZoomLevel = 15 // Zoom level for an accuracy of 500 m

    val logBase2 = ln(2.0)
    // toInt() truncates toward zero. Zero accuracy gives infinity, which becomes Int.MAX_VALUE,
    // and negative accuracy gives NaN, which becomes 0.
    return (maxZoomLevel - ln((accuracy / 500).toDouble()) / logBase2).toInt()
}

fun MapView.setMinZoomLevel() {
    minZoomLevel = 4.0
}

fun MapView.centerOnMeOrFrance(location: Location?) {
    // A fix at exactly (0, 0) counts as no location and falls back to the France view.
    if (location != null && (location.latitude != 0.0 || location.longitude != 0.0)) {
        val mapController = this.controller
        val newPosition = GeoPoint(location.latitude, location.longitude)
        // Animate the map to the new position
        mapController.animateTo(newPosition) // Pans the map to the location
    } else {
        val mapController = this.controller
        mapController.animateTo(GeoPoint(48.8, 2.3))
    }
}

fun Location.toGeoPoint() : GeoPoint {
    return GeoPoint(this.latitude, this.longitude)
}

// Correct way to create a radial extent (360 degrees)

fun Polygon.pointsAsCircle(location: Location): ArrayList<GeoPoint> {
    val centerPoint = location.toGeoPoint()
    val radius = location.accuracy.toDouble()

    val coX = centerPoint.latitude

    val poP_EarthRadius_m = 6378137 // Radius of Earth in meters

    // Stepping by 6 degrees yields 60 points, from 0 to 354. The ring is not repeated at 360.
    val radial_Steps = 6 // Angle between two points of the circle, in degrees
    val circlePoints = ArrayList<GeoPoint>()

    // This is the angular distance in radians on a sphere. For example, 100 m gives 100 / 6378137
    // ≈ 1.57e-5.
    val sphereDistanceRatio = radius / poP_EarthRadius_m
    for (i in 0 until 360 step radial_Steps) {
        val radialDegRad = Math.toRadians(i.toDouble())

        val poP_Lat_Rad = Math.toRadians(coX)
        val poP_Lon_Rad = Math.toRadians(centerPoint.longitude)

        // Standard great-circle destination point: the bearing i is measured clockwise from north,
        // so i = 0 moves due north.
        val poP_NewTowardDeg =
            asin(sin(poP_Lat_Rad) * cos(sphereDistanceRatio) +
                    cos(poP_Lat_Rad) * sin(sphereDistanceRatio) * cos(radialDegRad))

        val poP_NewTowardRad =
            poP_Lon_Rad + atan2(sin(radialDegRad) * sin(sphereDistanceRatio)
                    * cos(poP_Lat_Rad), cos(sphereDistanceRatio)
                    - sin(poP_Lat_Rad) * sin(poP_NewTowardDeg))

        val poP_Latitude = Math.toDegrees(poP_NewTowardDeg)
        val poP_Longitude = Math.toDegrees(poP_NewTowardRad)

        circlePoints.add(GeoPoint(poP_Latitude, poP_Longitude))
    }

    return circlePoints
}

fun MapView.createAreaIfNeeded(area: GeographicArea) : Polygon? {
    val uLocationBoundLeftTop = Location("")

    uLocationBoundLeftTop.latitude = this.projection.boundingBox.latNorth
    uLocationBoundLeftTop.longitude = this.projection.boundingBox.lonWest

    val uLocationBoundRightTop = Location("")

    uLocationBoundRightTop.latitude = this.projection.boundingBox.latNorth
    uLocationBoundRightTop.longitude = this.projection.boundingBox.lonEast

    val uLocationBoundLeftBottom = Location("")

    uLocationBoundLeftBottom.latitude = this.projection.boundingBox.latSouth
    uLocationBoundLeftBottom.longitude = this.projection.boundingBox.lonWest

    //bottom
    val uLocationBoundRightBottom = Location("")

    uLocationBoundRightBottom.latitude = this.projection.boundingBox.latSouth
    uLocationBoundRightBottom.longitude = this.projection.boundingBox.lonEast

    val uLocationCenter = Location("")

    uLocationCenter.latitude = area.centerLatitude
    uLocationCenter.longitude = area.centerLongitude

    val uDistanceCenterTopLeft = area.radius
    val uDistanceFromCenterToTopLeft: Float = uLocationCenter.distanceTo(uLocationBoundLeftTop)
    val uDistanceFromCenterToTopRight: Float = uLocationCenter.distanceTo(uLocationBoundRightTop)
    val uDistanceFromCenterToBottomLeft: Float = uLocationCenter.distanceTo(uLocationBoundLeftBottom)
    val uDistanceFromCenterToBottomRight: Float = uLocationCenter.distanceTo(uLocationBoundRightBottom)
    // The area is skipped (null) only when all four corners of the visible map are within its
    // radius, i.e. the view lies wholly inside the circle.
    val uDistanceFromCenterToBottomRightFloat = uDistanceFromCenterToBottomRight
    // The area is drawn only when a corner of the visible map lies outside its radius
    if (uDistanceFromCenterToTopLeft > uDistanceCenterTopLeft ||
        uDistanceFromCenterToTopRight > uDistanceCenterTopLeft ||
        uDistanceFromCenterToBottomLeft > uDistanceCenterTopLeft ||
        uDistanceFromCenterToBottomRightFloat > uDistanceCenterTopLeft
    ) {
        val alertArea = Polygon()
        val geoPoints = ArrayList<GeoPoint>()
        for (point in area.geographicAreaPoints) {
            geoPoints.add(GeoPoint(point.latitude, point.longitude))
        }

        alertArea.setPoints(geoPoints)
        alertArea.fillPaint.style = android.graphics.Paint.Style.FILL
        // ARGB colour with alpha 0x80, so both outline and fill are about half transparent.
        alertArea.outlinePaint.color = -0x7F8CDDF0
        alertArea.fillPaint.color = -0x7F8CDDF0
        return alertArea
    } else {
        return null
    }
}
