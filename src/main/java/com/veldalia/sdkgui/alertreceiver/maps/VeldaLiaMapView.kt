package com.veldalia.sdkgui.alertreceiver.maps

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.preference.PreferenceManager
import android.util.AttributeSet
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.locmgr.isLowAccuracy
import com.veldalia.locmgr.isNullIsland
import com.veldalia.sdkgui.R
import com.veldalia.utils.VeldaLiaAppContext
import java.io.File
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import xe.f_2
import ye.c_2
import ye.e_2
import ye.h_2
import ye.i_2
import ye.n_2

/**
 * VELDALIA class that extends OSM map view
 */

class VeldaLiaMapView : MapView {

    /**
     * Item listener
     */
    private val mOnItemGestureListener = object : c_2.a_2<i_2> {
        override fun onItemLongPress(index: Int, item: i_2): Boolean {
            return false
        }

        override fun onItemSingleTapUp(index: Int, item: i_2): Boolean {
            return true
        }
    }

    /**
     * User location overlay
     */
    private var mUserLocationOverlay: e_2<i_2> =
        e_2(context, ArrayList(), mOnItemGestureListener)
    /**
     * User location accuracy circle
     */
    private val mUserLocationAccuracyCircle = n_2().apply {
        g.color = 0x4D3232FF
        f.strokeWidth = 0f
    }
    /**
     * User location
     */
    private var mUserLocation: Location? = null

    /**
     * User location overlay item
     */
    private lateinit var mUserLocationOverlayItem: i_2

    /**
     * SOS location overlay
     */
    private var mSosLocationOverlay: e_2<i_2> =
        e_2(context, ArrayList(), mOnItemGestureListener)

    /**
     * Sos location overlay item
     */
    private lateinit var mSosLocationOverlayItem: i_2

    /**
     * Sos location accuracy circle
     */
    private val mSosLocationAccuracyCircle = n_2().apply {
        g.color = 0x4DFF320A
        f.color = 0x4DFF320A
    }
    /**
     * Sos location
     */
    private var mSosLocation: Location? = null

    /**
     * Polygon list
     */
    private val mAreasPolygon: MutableList<n_2> = mutableListOf()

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
    private fun addOverlay(overlay: h_2?) {
        // A null overlay is ignored.
        if (overlay != null) {
            overlays.add(overlay)
        }
    }

    /**
     * Remove overlay from MapView if it is present
     * @param overlay the overlay to be removed
     */
    private fun removeOverlayIfExist(overlay: h_2?) {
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
                controller.c(f_2(48.8, 2.3))
            } else {
                controller.c(it.toGeoPoint())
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
            it.filterNotNull().mapNotNull { area -> createAreaIfNeeded(this, area) }.forEach { polygon ->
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
            mSosLocationAccuracyCircle.e(mSosLocationAccuracyCircle.pointsAsCircle(it))
            addOverlay(mSosLocationAccuracyCircle)
            if (!it.isLowAccuracy()) {
                mSosLocationOverlay.l.clear()
                mSosLocationOverlay.h()
                mSosLocationOverlayItem = i_2(it.toGeoPoint())
                mSosLocationOverlay.l.add(mSosLocationOverlayItem)
                mSosLocationOverlay.h()
                mSosLocationOverlayItem.d = p1.a_2.c_2.b(context, R.drawable.sos_map_point)
                mSosLocationOverlayItem.e = i_2.a_2.CENTER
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
            mUserLocationAccuracyCircle.e(mUserLocationAccuracyCircle.pointsAsCircle(it))
            addOverlay(mUserLocationAccuracyCircle)
            if (!it.isLowAccuracy()) {
                mUserLocationOverlay.l.clear()
                mUserLocationOverlay.h()
                mUserLocationOverlayItem = i_2(it.toGeoPoint())
                mUserLocationOverlay.l.add(mUserLocationOverlayItem)
                mUserLocationOverlay.h()
                mUserLocationOverlayItem.d = p1.a_2.c_2.b(context, R.drawable.map_point)
                mUserLocationOverlayItem.e = i_2.a_2.CENTER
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
            val configuration = se.a_2.c()
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            (configuration as se.b_2).apply {
                var defaultPackageName = context.packageName
                try {
                    // Appends the version code to the package name, e.g. "a.b" with version 7
                    // gives "a.b/7". If the lookup fails, the bare package name is used.
                    val pinfo = context.packageManager.getPackageInfo(defaultPackageName, 128)
                    val versionCode = pinfo.versionCode
                    defaultPackageName += "/" + versionCode.toString()
                } catch (ignored: PackageManager.NameNotFoundException) {
                    // keep the package name without a version code
                }
                C = defaultPackageName
                var basePath: File
                var cachePath: File
                // The presence of "osmdroid.basePath" marks a configuration that was saved before.
                // Without it, defaults are computed and written; with it, every setting is loaded
                // from the preferences.
                if (!defaultSharedPreferences.contains("osmdroid.basePath")) {
                    // no shared preferences config found for osmdroid, so initialize using defaults

                    basePath = b(context)
                    cachePath = c(context)

                    // fall back to the app's files directory
                    if (!basePath.exists() || !we.d_2.d(basePath)) {
                        basePath = File(context.filesDir, "osmdroid")
                        cachePath = File(basePath, "tiles")
                        cachePath.mkdirs()
                    }
                    defaultSharedPreferences.edit().apply {
                        putString("osmdroid.basePath", basePath.absolutePath)
                        putString("osmdroid.cachePath", cachePath.absolutePath)
                        apply()
                    }
                    q = basePath
                    r = cachePath
                    g = context.packageName
                    val editor = defaultSharedPreferences.edit()
                    editor.putString("osmdroid.basePath", b(null).absolutePath)
                    editor.putString(
                        "osmdroid.cachePath",
                        c(null).absolutePath
                    )
                    editor.putBoolean("osmdroid.DebugMode", b)
                    editor.putBoolean("osmdroid.DebugDownloading", e)
                    editor.putBoolean("osmdroid.DebugMapView", c)
                    editor.putBoolean("osmdroid.DebugTileProvider", d)
                    editor.putBoolean("osmdroid.HardwareAcceleration", f)
                    editor.putBoolean(
                        "osmdroid.TileDownloaderFollowRedirects",
                        B
                    )
                    editor.putString("osmdroid.userAgentValue", g)

                    // remove the old entries before adding the new ones
                    val temp = defaultSharedPreferences.all
                    // Clears every stored prefixed entry so entries no longer in h do not survive.
                    // SharedPreferences.Editor applies removals before puts, so keys that are both
                    // removed and put end up with the new value.
                    for (key in temp.keys) {
                        if (key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
                            editor.remove(key)
                        }
                    }
                    for ((key, value1) in h) {
                        editor.putString("osmdroid.additionalHttpRequestProperty.$key", value1)
                    }
                    editor.putLong("osmdroid.gpsWaitTime", a)
                    editor.putInt("osmdroid.cacheMapTileCount", i)
                    editor.putInt("osmdroid.tileDownloadThreads", j.toInt())
                    editor.putInt("osmdroid.tileFileSystemThreads", k.toInt())
                    editor.putInt(
                        "osmdroid.tileDownloadMaxQueueSize",
                        l.toInt()
                    )
                    editor.putInt(
                        "osmdroid.tileFileSystemMaxQueueSize",
                        m.toInt()
                    )
                    editor.putLong("osmdroid.ExpirationExtendedDuration", s)
                    if (t != null) {
                        editor.putLong(
                            "osmdroid.ExpirationOverride",
                            t!!
                        )
                    }
                    editor.putInt("osmdroid.ZoomSpeedDefault", u)
                    editor.putInt("osmdroid.animationSpeedShort", v)
                    editor.putBoolean("osmdroid.mapViewRecycler", w)
                    editor.putInt(
                        "osmdroid.cacheTileOvershoot",
                        x.toInt()
                    )
                    // apply() writes asynchronously, so the values are in memory at once but may
                    // reach disk later.
                    editor.apply()
                } else {
                    // get the base path from the shared preferences
                    q =
                        File(
                            defaultSharedPreferences.getString(
                                "osmdroid.basePath",
                                b(context).absolutePath
                            )
                        )
                    r =
                        File(
                            defaultSharedPreferences.getString(
                                "osmdroid.cachePath",
                                c(context).absolutePath
                            )
                        )
                    b = defaultSharedPreferences.getBoolean("osmdroid.DebugMode", b)
                    e = defaultSharedPreferences.getBoolean(
                        "osmdroid.DebugDownloading",
                        e
                    )
                    c = defaultSharedPreferences.getBoolean("osmdroid.DebugMapView", c)
                    d = defaultSharedPreferences.getBoolean(
                        "osmdroid.DebugTileProvider",
                        d
                    )
                    f =
                        defaultSharedPreferences.getBoolean("osmdroid.HardwareAcceleration", f)
                    g = defaultSharedPreferences.getString(
                        "osmdroid.userAgentValue",
                        context.packageName
                    )

                    //reset the http header map
                    val httpHeaders = h
                    if (httpHeaders != null) {
                        httpHeaders.clear()
                        for (key in defaultSharedPreferences.all.keys) {
                            if (key != null && key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
                                // 39 is the length of "osmdroid.additionalHttpRequestProperty.",
                                // so the map key is the text after that prefix.
                                httpHeaders[key.substring(39)] =
                                    defaultSharedPreferences.getString(key, null)
                            }
                        }
                    }
                    a = defaultSharedPreferences.getLong("osmdroid.gpsWaitTime", a)

                    // Values are stored as Int and narrowed to Short here, so a stored value
                    // outside the Short range wraps (40000 becomes -25536).
                    j = defaultSharedPreferences.getInt(
                        "osmdroid.tileDownloadThreads",
                        j.toInt()
                    ).toShort()
                    k = defaultSharedPreferences.getInt(
                        "osmdroid.tileFileSystemThreads", k.toInt()
                    )
                        .toShort()
                    l = defaultSharedPreferences.getInt(
                        "osmdroid.tileDownloadMaxQueueSize", l.toInt()
                    )
                        .toShort()
                    m = defaultSharedPreferences.getInt(
                        "osmdroid.tileFileSystemMaxQueueSize", m.toInt()
                    )
                        .toShort()
                    val tempExpiration =
                        defaultSharedPreferences.getLong("osmdroid.ExpirationExtendedDuration", s)
                    // A negative stored duration is clamped to 0.
                    s = if (tempExpiration < 0) 0 else tempExpiration
                    w = defaultSharedPreferences.getBoolean("osmdroid.mapViewRecycler", w)
                    u = defaultSharedPreferences.getInt("osmdroid.ZoomSpeedDefault", u)
                    v =
                        defaultSharedPreferences.getInt("osmdroid.animationSpeedShort", v)
                    x = defaultSharedPreferences.getInt(
                        "osmdroid.cacheTileOvershoot", x.toInt()
                    )
                        .toShort()
                    B = defaultSharedPreferences.getBoolean(
                        "osmdroid.TileDownloaderFollowRedirects",
                        B
                    )
                    // Only an existing key changes t. A stored -1 is read back as null, and t is
                    // written only when it is non-null.
                    if (defaultSharedPreferences.contains("osmdroid.ExpirationOverride")) {
                        t = defaultSharedPreferences.getLong("osmdroid.ExpirationOverride", -1L)
                        if (t == -1L) t = null
                    }
                }
                // The cache size is taken from cache.db when it exists and counts as 0 otherwise.
                val sqliteArchiveFile =
                    File(c(null).absolutePath + File.separator + "cache.db")
                var cacheUsage: Long = 0
                if (sqliteArchiveFile.exists()) {
                    cacheUsage = sqliteArchiveFile.length()
                }
                val availableOnThisFileSystem = c(null).freeSpace
                // If n exceeds the space the cache could ever reach (cache.db size plus free
                // space), n and o are cut to 95% and 90% of that total. With a 100 MB cache.db and
                // 900 MB free, the total is 1000 MB, so n becomes 950 MB and o becomes 900 MB.
                if (n > cacheUsage + availableOnThisFileSystem) {
                    n = (0.95 * (cacheUsage + availableOnThisFileSystem)).toLong()
                    o = (0.90 * (cacheUsage + availableOnThisFileSystem)).toLong()
                }
            }
            (se.a_2.c() as se.b_2)
                .q = VeldaLiaAppContext.getFileForOSMDroid("map")
            (se.a_2.c() as se.b_2)
                .r = VeldaLiaAppContext.getFileForOSMDroid("map")
        }
    }
}
