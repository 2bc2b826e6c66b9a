package com.veldalia.sdkgui.alertreceiver.maps

import android.content.Context
import android.location.Location
import android.preference.PreferenceManager
import android.util.AttributeSet
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.locmgr.isLowAccuracy
import com.veldalia.locmgr.isNullIsland
import com.veldalia.sdkgui.R
import com.veldalia.utils.VeldaLiaAppContext
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import androidx.core.content.ContextCompat
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.Polygon

/**
 * VELDALIA class that extends OSM map view
 */

class VeldaLiaMapView : MapView {

    /**
     * Item listener
     */
    private val mOnItemGestureListener = object : ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
        override fun onItemLongPress(index: Int, item: OverlayItem): Boolean {
            return false
        }

        override fun onItemSingleTapUp(index: Int, item: OverlayItem): Boolean {
            return true
        }
    }

    /**
     * User location overlay
     */
    private var mUserLocationOverlay: ItemizedIconOverlay<OverlayItem> =
        ItemizedIconOverlay(context, ArrayList(), mOnItemGestureListener)
    /**
     * User location accuracy circle
     */
    private val mUserLocationAccuracyCircle = Polygon().apply {
        fillPaint.color = 0x4D3232FF
        outlinePaint.strokeWidth = 0f
    }
    /**
     * User location
     */
    private var mUserLocation: Location? = null

    /**
     * User location overlay item
     */
    private lateinit var mUserLocationOverlayItem: OverlayItem

    /**
     * SOS location overlay
     */
    private var mSosLocationOverlay: ItemizedIconOverlay<OverlayItem> =
        ItemizedIconOverlay(context, ArrayList(), mOnItemGestureListener)

    /**
     * Sos location overlay item
     */
    private lateinit var mSosLocationOverlayItem: OverlayItem

    /**
     * Sos location accuracy circle
     */
    private val mSosLocationAccuracyCircle = Polygon().apply {
        fillPaint.color = 0x4DFF320A
        outlinePaint.color = 0x4DFF320A
    }
    /**
     * Sos location
     */
    private var mSosLocation: Location? = null

    /**
     * Polygon list
     */
    private val mAreasPolygon: MutableList<Polygon> = mutableListOf()

    /**
     * Both constructors share init, with a default style of 0.
     */
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }


    /**
     * Add overlay to MapView
     * @param overlay the overlay to be added
     */
    private fun addOverlay(overlay: Overlay?) {
        // A null overlay is ignored.
        if (overlay != null) {
            overlays.add(overlay)
        }
    }

    /**
     * Remove overlay from MapView if it is present
     * @param overlay the overlay to be removed
     */
    private fun removeOverlayIfExist(overlay: Overlay?) {
        // Only removes an overlay that is present, so it can be called before the first draw.
        if (overlay != null && overlays.contains(overlay)) {
            overlays.remove(overlay)
        }
    }

    /**
     * Clear all overlays on map
     */
    fun clear() {
        // Removes every overlay, including the location circles and markers. The next draw re-adds
        // them, since removeOverlayIfExist tolerates absent overlays.
        overlays.removeAll { true }
        invalidate()
    }

    fun clearAreas() {
        mAreasPolygon.forEach {
            removeOverlayIfExist(it)
        }
        mAreasPolygon.clear()
        invalidate()
    }

    /**
     * Pan map view and center on current user location or France
     */
    fun centerOnUserOrFrance() {
        // A location stored from a null-island update still counts as present here, so it falls
        // back to the fixed point as well.
        mUserLocation.let {
            if (it == null || it.isNullIsland()) {
                controller.setCenter(GeoPoint(48.8, 2.3))
            } else {
                controller.setCenter(it.toGeoPoint())
            }
        }
    }

    /**
     * Create area if needed and add it to the map
     * @param area the area to be added to the map
     */
    fun updateAreas(area: GeographicArea?) = updateAreas(listOf(area))

    /**
     * Update SOS location
     * @param sosLocation the SOS location to be updated
     */
    fun updateSosLocation(sosLocation: Location) {
        // Stored even when it is null island. In that case nothing is drawn and the previous SOS
        // marker stays on the map.
        mSosLocation = sosLocation
        if (sosLocation.isNullIsland()) {
            return
        }
        drawSosLocation()
    }

    /**
     * Update user location
     * @param userLocation  the user location to be updated
     */
    fun updateUserLocation(userLocation: Location) {
        // Stored even when it is null island, so centering sees the latest value. In that case
        // nothing is drawn and the previous marker stays on the map.
        mUserLocation = userLocation
        if (userLocation.isNullIsland()) {
            return
        }
        drawUserLocation()
    }

    /**
     * Create areas if needed and add them to the map
     * @param areas the areas to be added to the map
     */
    fun updateAreas(areas: List<GeographicArea?>?) {
        areas?.let {
            // Null entries and areas for which createAreaIfNeeded returns null are skipped. Each
            // added polygon is kept in mAreasPolygon so clearAreas can remove it later.
            it.filterNotNull().mapNotNull { area -> createAreaIfNeeded(area) }.forEach { polygon ->
                addOverlay(polygon)
                mAreasPolygon.add(polygon)
            }

        }
        invalidate()
    }

    /**
     * Draw SOS location on map
     */
    private fun drawSosLocation() {
        mSosLocation?.let {
            // Both overlays are removed before being re-added, so repeated updates never stack
            // duplicates. The accuracy circle is always redrawn, but the marker only returns when
            // the accuracy is not low.
            removeOverlayIfExist(mSosLocationAccuracyCircle)
            removeOverlayIfExist(mSosLocationOverlay)
            mSosLocationAccuracyCircle.setPoints(mSosLocationAccuracyCircle.pointsAsCircle(it))
            addOverlay(mSosLocationAccuracyCircle)
            if (!it.isLowAccuracy()) {
                mSosLocationOverlay.removeAllItems()
                mSosLocationOverlayItem = OverlayItem("", "", it.toGeoPoint())
                mSosLocationOverlay.addItem(mSosLocationOverlayItem)
                mSosLocationOverlayItem.setMarker(ContextCompat.getDrawable(context, R.drawable.sos_map_point))
                mSosLocationOverlayItem.markerHotspot = OverlayItem.HotspotPlace.CENTER
                addOverlay(mSosLocationOverlay)
            }
            invalidate()
        }
    }

    /**
     * Draw user location on map
     */
    private fun drawUserLocation() {
        mUserLocation?.let {
            // Both overlays are removed before being re-added, so repeated updates never stack
            // duplicates. The accuracy circle is always redrawn, but the marker only returns when
            // the accuracy is not low.
            removeOverlayIfExist(mUserLocationAccuracyCircle)
            removeOverlayIfExist(mUserLocationOverlay)
            mUserLocationAccuracyCircle.setPoints(mUserLocationAccuracyCircle.pointsAsCircle(it))
            addOverlay(mUserLocationAccuracyCircle)
            if (!it.isLowAccuracy()) {
                mUserLocationOverlay.removeAllItems()
                mUserLocationOverlayItem = OverlayItem("", "", it.toGeoPoint())
                mUserLocationOverlay.addItem(mUserLocationOverlayItem)
                mUserLocationOverlayItem.setMarker(ContextCompat.getDrawable(context, R.drawable.map_point))
                mUserLocationOverlayItem.markerHotspot = OverlayItem.HotspotPlace.CENTER
                addOverlay(mUserLocationOverlay)
            }
            invalidate()
        }
    }

    /**
     * Init map view
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Set minimum zoom level
        minZoomLevel = 4.0
        zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        setMultiTouchControls(true)
        isTilesScaledToDpi = true
        setupTileProvider()
    }

    companion object {

        /**
         * Must run before tiles are loaded. It reads and writes the default SharedPreferences of
         * the given context.
         */
        fun configureOSM(context: Context) {
            // osmdroid's own loading: saved settings, or defaults (user agent "package/versionCode")
            val configuration = Configuration.getInstance()
            configuration.load(context, PreferenceManager.getDefaultSharedPreferences(context))
            configuration.osmdroidBasePath = VeldaLiaAppContext.getFileForOSMDroid("map")
            configuration.osmdroidTileCache = VeldaLiaAppContext.getFileForOSMDroid("map")
        }
    }
}
