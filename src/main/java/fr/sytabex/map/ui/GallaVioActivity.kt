/*
 * Shows points of interest on a Google map inside a Compose screen. onCreate builds the MapView,
 * and the overridden activity lifecycle callbacks are passed on to it. onMapReady styles the map,
 * sets up a ClusterManager with its renderer and click listeners, and launches
 * PoisUpdatesCoroutine. Taps on clusters or single items go to the view model. Form changes and
 * updateSearchArea, which turns the visible region into a search center and radius, reach it
 * through runSearch. googleMap and clusterManager stay null until onMapReady has run, and two
 * lifecycle-bound collectors react to loadingState and locationPermissionFlow.
 */
package fr.sytabex.map.ui

import analytics.AnalyticsEvents as AnalyticsService
import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import fr.sytabex.app_elles.R
import geo.toLocation
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import gallavio.CameraMoveWatcher as MapCameraWatcher
import gallavio.PoiClusterItem as PoiItem
import gallavio.PoiClusterRenderer as PoiMarkerRenderer
import gallavio.PoisUpdatesCoroutine
import poimap.PoisMapBaseActivity
import app.navigation2.Destination
import fr.sytabex.map.data.PoiSearchFormData as SearchFormState
import colorscheme.DynamicMaterialTheme as AppTheme
import app.navigation.ScreensNavigator
import app.support.FeedbackSender
import callbacks.ValueCallback
import timber.log.Timber
import app.navigation.EmergencyCaller

/**
 * Returning true from both click callbacks marks the tap as handled, so the clustering library
 * skips its default reaction to that tap.
 */
class GallaVioActivity : PoisMapBaseActivity(), OnMapReadyCallback, ClusterManager.OnClusterClickListener<PoiItem>,
    ClusterManager.OnClusterItemClickListener<PoiItem> {

    lateinit var analyticsService: AnalyticsService
    lateinit var emailService: FeedbackSender
    lateinit var externalContentService: ValueCallback
    lateinit var screensNavigator: ScreensNavigator

    /**
     * viewModels() ties the view model to this activity, so it keeps its state across
     * configuration changes while mapView is rebuilt.
     */
    val viewModel: GallaVioViewModel by viewModels()

    lateinit var mapView: MapView
    /**
     * Stays null until the first onMapReady, and after that is replaced only together with
     * poiRenderer.
     */
    var clusterManager: ClusterManager<PoiItem>? = null
    var googleMap: GoogleMap? = null
    /**
     * Holds a MapCameraWatcher, not a renderer. Its listeners list receives the current
     * clusterManager, and it reports camera moves to viewModel.onCameraMovedAwayFromSearchArea.
     */
    var poiRenderer: MapCameraWatcher? = null

    /**
     * Lets onMapReady start PoisUpdatesCoroutine again only when no earlier run is still active.
     */
    private var searchJob: Job? = null

    /**
     * Setting it to true enables the location layer once the map exists. onMapReady also calls
     * enableMyLocation, so the layer comes on whichever of the two happens first.
     */
    val locationPermissionFlow = MutableStateFlow(false)

    /**
     * Only ACCESS_COARSE_LOCATION is checked. When it is not granted, the location layer and its
     * button are left unchanged.
     */
    private fun enableMyLocation(googleMap: GoogleMap) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.isMyLocationEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = true
        }
    }

    /**
     * Calls EmergencyCaller.setStayTuned, marks the POI in the view model, then logs the details
     * view.
     */
    fun selectPoi(poiId: String) {
        EmergencyCaller.setStayTuned(this)
        viewModel.markPoiSelected(poiId)
        analyticsService.trackPoiDetailsOpened(poiId)
    }

    override fun onClusterClick(cluster: Cluster<PoiItem>?): Boolean {
        if (cluster != null) {
            EmergencyCaller.setStayTuned(this)
            // All POI ids in the tapped cluster go to the view model in one call.
            viewModel.updateClusterItems(cluster.items.map { it.poiId })
        }
        return true
    }

    override fun onClusterItemClick(item: PoiItem?): Boolean {
        if (item != null) {
            selectPoi(item.poiId)
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing key or a value that is not a Bundle gives null, which MapView.onCreate accepts
        // as no saved state.
        val mapViewBundle = savedInstanceState?.get(MAP_VIEW_BUNDLE_KEY) as? Bundle

        val options = GoogleMapOptions().apply {
            mapType(GoogleMap.MAP_TYPE_NORMAL)
            compassEnabled(true)
            rotateGesturesEnabled(true)
            tiltGesturesEnabled(true)
            mapToolbarEnabled(false)
            // Keeps the user from zooming out past level 5.
            minZoomPreference(5f)
            zoomControlsEnabled(false)
            zoomGesturesEnabled(true)
        }
        mapView = MapView(this, options)
        // Created in code rather than from a layout, so the Compose content has to place this same
        // mapView instance.
        mapView.onCreate(mapViewBundle)

        // Move the location button to the bottom right of the map
        try {
            // The view ids are looked up as they stand. If any view or cast is missing, the catch
            // below only logs, and the default layout stays.
            val location = mapView.findViewById<View>(Integer.parseInt("1"))
            val compass = (location?.parent as? View)?.findViewById<View>(Integer.parseInt("2"))
            if (compass != null) {
                val layoutParams = compass.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
                // Right and bottom margins are raw pixels, not dp.
                layoutParams.setMargins(0, 0, 180, 90)
            }
        } catch (e: Throwable) {
            Timber.d("Cannot override the location button's position : ${e.localizedMessage}")
        }

        setContent {
            val emailAddressState = remember { mutableStateOf<String?>(null) }
            val emailErrorState = remember { mutableStateOf<Throwable?>(null) }
            AppTheme {
                // emailAddressState and emailErrorState are created through remember, so they
                // survive recomposition but not activity recreation.
                GallaVioContent(this, emailAddressState, emailErrorState)
            }
        }

        // Relancer la recherche quand la caméra s'est éloignée de la zone de recherche
        lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarts on each return to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // loadingState is a StateFlow (distinct values only); the 5,000 ms debounce means the
                // search reruns only after loadingState has held true for 5 s without changing.
                viewModel.loadingState
                    .debounce(5000L)
                    .filter { it }
                    .collect {
                        // Uses the current camera and form value at the moment the debounce fires,
                        // and does nothing if the map is not ready yet.
                        updateSearchArea(this@GallaVioActivity, viewModel.searchFormState.value)
                    }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                locationPermissionFlow
                    .filter { it }
                    .collect {
                        // When permission arrives before the map is ready, googleMap is null here
                        // and onMapReady enables the layer later.
                        googleMap?.let { enableMyLocation(it) }
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        analyticsService.trackScreenView("GallaVioActivity", Destination.POIS_MAP)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Reuses a bundle that is already under the key, or adds a new one, so that MapView writes
        // its state where onCreate reads it back.
        var mapViewBundle: Bundle? = outState.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle)
        }
        mapView.onSaveInstanceState(mapViewBundle)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        with(googleMap) {
            // Setup runs only on the first callback. On later calls the same map is kept, and only
            // the search job is checked again.
            if (this@GallaVioActivity.googleMap == null) {
                this@GallaVioActivity.googleMap = this

                try {
                    val success = setMapStyle(MapStyleOptions.loadRawResourceStyle(this@GallaVioActivity, R.raw.style_map_green_special))
                    if (!success) {
                        Timber.d("Style parsing failed.")
                    }
                } catch (e: Resources.NotFoundException) {
                    Timber.d("Can't find style. Error: ", e)
                }

                poiRenderer = MapCameraWatcher(this, viewModel::onCameraMovedAwayFromSearchArea)

                // Apply bottom padding.
                val bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128f, resources.displayMetrics).toInt()
                // Bottom padding of 128 dp in pixels, for example 256 px at density 2.0. It lifts
                // the map controls and the camera center above the padded area.
                setPadding(0, 0, 0, bottomPadding)

                enableMyLocation(googleMap)

                val lastKnownMyLocation = viewModel.lastLocation
                // Falls back to DEFAULT_CENTER when the view model has no last location. Zoom is
                // left unchanged.
                val center = if (lastKnownMyLocation != null) {
                    LatLng(lastKnownMyLocation.latitude, lastKnownMyLocation.longitude)
                } else {
                    DEFAULT_CENTER
                }
                this@GallaVioActivity.googleMap?.moveCamera(CameraUpdateFactory.newLatLng(center))

                // Takes any earlier cluster manager out of the watcher's listener list before the
                // new one is added.
                this@GallaVioActivity.clusterManager?.let { oldClusterManager ->
                    poiRenderer?.listeners?.let { listeners ->
                        if (listeners.contains(oldClusterManager)) {
                            listeners.remove(oldClusterManager)
                        }
                    }
                }

                val clusterManager = ClusterManager<PoiItem>(this@GallaVioActivity, this)
                clusterManager.renderer = PoiMarkerRenderer(this@GallaVioActivity, this, clusterManager)
                clusterManager.setOnClusterClickListener(this@GallaVioActivity)
                clusterManager.setOnClusterItemClickListener(this@GallaVioActivity)

                poiRenderer?.listeners?.let { listeners ->
                    if (!listeners.contains(clusterManager)) {
                        listeners.add(clusterManager)
                    }
                }
                // Marker taps go through the cluster manager, which calls onClusterClick or
                // onClusterItemClick.
                setOnMarkerClickListener(clusterManager)
                this@GallaVioActivity.clusterManager = clusterManager
            }

            // True when searchJob is null or finished, for example null != false, so a run is
            // started the first time. A job still running is kept.
            if (searchJob?.isCompleted != false) {
                searchJob = lifecycleScope.launch {
                    PoisUpdatesCoroutine(this@GallaVioActivity).run()
                }
            }
        }
    }

    /**
     * Runs a search with the form as given, without the map-derived center and radius that
     * updateSearchArea adds.
     */
    fun onSearchFormChange(searchForm: SearchFormState) {
        viewModel.runSearch(searchForm)
    }

    companion object {

        private const val MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey"

        val DEFAULT_CENTER = LatLng(47.206443, -1.5735414)

        /**
         * Does nothing when the activity's map is not ready.
         */
        @JvmStatic
        fun updateSearchArea(gallaVioActivity: GallaVioActivity, searchForm: SearchFormState) {
            with(gallaVioActivity.googleMap) {
                if (this != null) {
                    val center: Location = cameraPosition.target.toLocation()
                    val visibleRegion = projection.visibleRegion
                    val sw: Location = visibleRegion.farLeft.toLocation()
                    // Radius is 1.5 times the distance from the far-left corner of the visible
                    // region to the camera target, truncated to an integer. For example, 2000.7 m
                    // times 1.5 gives 3001 m.
                    val visibleDiameter = (sw.distanceTo(cameraPosition.target.toLocation()) * 1.5f).toInt()
                    val vr = searchForm.copy(
                        radius = visibleDiameter,
                        location = center
                    )
                    // Runs the search with a copy of the form, changed only in radius and
                    // location.
                    gallaVioActivity.viewModel.runSearch(vr)
                }
            }
        }
    }
}
