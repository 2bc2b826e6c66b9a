/*
 * Shows one alert's SOS position on an osmdroid map, with a push-to-talk button aimed at the
 * alert's originator. setupUI resets the location state, configures the map, resolves the alert
 * rule's geographic area, reads the current SOS fix and draws the area; status and progress events
 * read the fix again while the fragment is visible. Each fix comes from the alert context's
 * playing frame, else its last frame, else the alert descriptor. The first fix centres and zooms
 * the map; later fixes pan it by the fix's movement while following is on. mSosPreviousLocation
 * and mCenterOnSOS carry that following state between updates, and the centre button turns
 * following back on.
 */
package com.veldalia.sdkgui.alertreceiver.fragment

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import android.location.Location
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.veldalia.callmgr.TxContextPTT
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.locmgr.isNullIsland
import com.veldalia.sdkgui.R
import com.veldalia.sosmgr.AlertStatus
import com.veldalia.sdkgui.alertreceiver.maps.VeldaLiaMapView
import com.veldalia.sdkgui.alertreceiver.maps.setupTileProvider
import com.veldalia.sdkgui.alertreceiver.maps.toGeoPoint
import com.veldalia.sdkgui.alertreceiver.ptt.PttTxButton
import com.veldalia.utils.SimpleCompletableObserver
import com.veldalia.utils.SimpleObserver

import java.util.concurrent.TimeUnit

import org.osmdroid.api.IGeoPoint
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint

class AlertReceiverMapFragment : AbsAlertReceiverFragment(R.layout.fragment_alert_receiver_map) {

    /**
     * Object id plus change increment, taken from the alert rule; stays null until a rule is
     * found.
     */
    private var mGeographicAreaId: AttrObjectId? = null
    private var mGeographicArea: GeographicArea? = null

    private var mSosLocation: Location? = null
    /**
     * Fix handled by the last update. Null means no fix has been handled yet, so the next fix
     * centres and zooms instead of panning.
     */
    private var mSosPreviousLocation: Location? = null
    /**
     * Cleared when the previous fix leaves the visible area, and set again by the centre button.
     */
    private var mCenterOnSOS = true

    /**
     * Holds the call-state subscription between onResume and onPause.
     */
    private val mCompositeDisposable = CompositeDisposable()


    /**
     * setupMap must run before updateSosLocation, because it resets mSosPreviousLocation and so
     * makes the first fix centre and zoom the map. A missing alert id is passed to the button as
     * 0.
     */
    override fun setupUI() {
        setupMap()
        updateGeographicArea()
        updateSosLocation()
        drawSecurityRuleAreaIfNeeded()

        requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)!!.let {
            it.init(
                TxContextPTT.PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX,
                mAlertId ?: 0,
                0,
                mParentAlertFragment
            )
            it.updatePTT(mIsActiveAlert)
        }
    }

    override fun onAlertCtxStatusChangedEvent(status: AlertStatus) {
        if (isVisible) {
            updateSosLocation()
            // The button is refreshed here only once the alert is no longer active.
            if (!mIsActiveAlert) {
                requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)!!
                    .updatePTT(mIsActiveAlert)
            }
        }
    }

    override fun onAlertCtxProgressEvent(status: AlertStatus) {
        if (isVisible) {
            updateSosLocation()
            // Same handling as status changes: re-read the fix, then refresh the button only for
            // an inactive alert.
            if (!mIsActiveAlert) {
                requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)!!
                    .updatePTT(mIsActiveAlert)
            }
        }
    }

    override fun onDestroyView() {
        // Safe call, so term runs only when the button is still in the layout; it runs before the
        // view is torn down by super.
        requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)?.let {
            it.term()
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)!!.let {
            it.updatePTT(mIsActiveAlert)
        }

        mAlertContext?.apply {
            val observable = getCallStateSubject()
                .observeOn(AndroidSchedulers.mainThread())
            val observer = SimpleObserver<Any>()
            observable.subscribe(observer)

            // clear() in onPause disposes this subscription but keeps the container usable, so the
            // next onResume can add a new one.
            mCompositeDisposable.add(observer)
        }
    }

    override fun onPause() {
        mCompositeDisposable.clear()
        super.onPause()
    }

    override fun onObjectLoaded(objectType: DBObjectType, objectId: Int) {
        // Any loaded object triggers this, whatever its type or id.
        updateGeographicArea()
    }

    override fun onConnectionStateChanged(sosCtxId: Long) {
        // NOP
    }

    companion object {

        fun newInstance() =
            AlertReceiverMapFragment()

        /** The centre button's click (SwitchingClickListener kind 1). */
        @JvmStatic
        fun onCenterButtonClick(fragment: AlertReceiverMapFragment, view: View) = fragment.centerMapOnSOSLocation()

        /** Delay before the map centres once more on the first SOS fix. */
        private const val RECENTER_DELAY_MS = 1000L

    }

    /**
     * The id is derived from the alert rule only while no area is loaded. Once an id is known, the
     * area is reloaded and redrawn on each call. If the lookup returns null, the next call derives
     * the id again.
     */
    private fun updateGeographicArea() {
        if (mGeographicArea == null) {
            val alertDescriptor = mAlertDescriptor
            if (alertDescriptor != null) {
                val alertRule =
                    mLocalDBHandler.getAlertRule(alertDescriptor.alertRuleId(), 0)
                if (alertRule != null) {
                    mGeographicAreaId = AttrObjectId(
                        alertRule.geographicAreaId,
                        alertRule.geographicAreaChangeInc
                    )
                }
            }
        }

        val geographicAreaId = mGeographicAreaId
        if (geographicAreaId != null) {
            mGeographicArea = mLocalDBHandler.getGeographicArea(
                geographicAreaId.objectDbId(),
                geographicAreaId.objectChangeInc()
            )
            drawSecurityRuleAreaIfNeeded()
        }
    }

    /**
     * Resetting the fix state here means that recreating the view recentres and rezooms on the
     * next fix.
     */
    private fun setupMap() {
        mSosLocation = null
        mSosPreviousLocation = null
        mCenterOnSOS = true
        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!.let { oSMMapView ->
            oSMMapView.setKeepScreenOn(true)
            oSMMapView.setupTileProvider()
            oSMMapView.setMultiTouchControls(true)

            requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!
                .setTilesScaledToDpi(true)

            requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!
                .setMapListener(object : MapListener {
                    // Each scroll or zoom clears and redraws the area overlay. Returning true
                    // reports the event as handled.
                    override fun onScroll(event: ScrollEvent): Boolean {
                        drawSecurityRuleAreaIfNeeded()
                        return true
                    }

                    override fun onZoom(event: ZoomEvent): Boolean {
                        drawSecurityRuleAreaIfNeeded()
                        return true
                    }
                })

            requireView().findViewById<RelativeLayout>(R.id.alert_receiver_center_button)!!
                .setOnClickListener { centerMapOnSOSLocation() }
        }
    }

    /**
     * Source order: the frame being played, else the last SOS frame, else the descriptor's
     * location. The descriptor is used only when the frame location is not available.
     */
    private fun updateSosLocation() {
        val alertContext = mSosHandler.getAlertContextFromId(mAlertId!!)
        if (alertContext != null) {
            alertContext.getAlertContextStatus()?.run {
                this.playingSOSLocationFrame()?.run {
                    mSosLocation = this.sosFrameLocation?.getLocation()
                } ?: run {
                    this.lastSOSLocationFrame()?.run {
                        mSosLocation = this.sosFrameLocation?.getLocation()
                    }
                }
            }
        }

        if (!isSosLocationAvailable()) {
            mSosLocation = mAlertDescriptor?.location()
        }

        if (isSosLocationAvailable()) {
            hideUnknownSosLocation()
            mSosLocation?.let { loc ->
                setSosLocation(loc)
                requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!
                    .updateSosLocation(loc)
            }
        } else {
            // With no fix handled yet, the map shows a fixed default point at zoom 5. Any markers
            // are then cleared, and the centre button is hidden.
            if (mSosPreviousLocation == null) {
                centerMapWithZoom(GeoPoint(46.50, 2.53), 5)
            }
            requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!.clear()
            showUnknownSosLocation()
        }
    }

    /**
     * The first fix sets mSosPreviousLocation, centres the map, and repeats the centring on the
     * main thread after RECENTER_DELAY_MS. Later fixes pan the map only while following is on.
     */
    private fun setSosLocation(loc: Location) {
        if (mSosPreviousLocation == null) {
            mSosPreviousLocation = mSosLocation
            centerMapWithZoom(loc.toGeoPoint(), zoomLevelForAccuracy(loc.accuracy))

            // Center the map once more after a delay
            Completable.timer(RECENTER_DELAY_MS, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    centerMapWithZoom(loc.toGeoPoint(), zoomLevelForAccuracy(loc.accuracy))
                }
                .subscribe(SimpleCompletableObserver())

        } else if (mCenterOnSOS) {
            // No panning while the user presses the map or an animation runs. The previous fix is
            // still updated at the end.
            if (!requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!.isPressed &&
                !requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!
                    .isAnimating
            ) {
                var isInMap = true
                if (mCenterOnSOS) {
                    // Stop following the SOS once its previous position is outside the visible area
                    requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!
                        .getBoundingBox().let {
                            val previousLat = mSosPreviousLocation!!.getLatitude()
                            val previousLng = mSosPreviousLocation!!.getLongitude()
                            // Latitude counts as inside if north is below south, or if the value
                            // lies strictly between the two edges.
                            if (!(it.latNorth < it.latSouth || previousLat < it.latNorth && previousLat > it.latSouth)) {
                                isInMap = false
                            }
                            // When lonEast < lonWest a different test applies. Otherwise a
                            // longitude on or beyond either edge counts as outside.
                            if (if (it.lonEast < it.lonWest) previousLng > it.lonEast || previousLng < it.lonWest else previousLng >= it.lonEast || previousLng <= it.lonWest) {
                                isInMap = false
                            }
                        }
                    // Following stops here, and the fix is stored before the early return, because
                    // the end of the method is skipped.
                    if (!isInMap) {
                        mCenterOnSOS = false
                        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!
                            .invalidate()
                        mSosPreviousLocation = loc
                        return
                    }
                }

                requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!
                    .getBoundingBox().let {
                        // The map centre moves by the same amount as the fix. For example, centre
                        // (48.0, 2.0), previous fix (48.1, 2.2) and new fix (48.2, 2.3) give a new
                        // centre of (48.1, 2.1). The SOS marker then keeps its offset on screen.
                        val centerLat = (it.latNorth + it.latSouth) / 2
                        val centerLng = (it.lonEast + it.lonWest) / 2
                        val diffLat = loc.latitude - mSosPreviousLocation!!.latitude
                        val diffLng = loc.longitude - mSosPreviousLocation!!.longitude
                        val newLat = centerLat + diffLat
                        val newLng = centerLng + diffLng

                        val cpt2 = GeoPoint(newLat, newLng)
                        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!
                            .controller.setCenter(
                            cpt2
                        )
                    }
            }
        }

        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)!!.invalidate()

        // Each handled fix becomes the reference for the next pan and visibility check.
        mSosPreviousLocation = loc

    }

    /**
     * Areas are always cleared first and redrawn only for an active alert. A null area id does not
     * skip drawing, so updateAreas then receives whatever mGeographicArea holds.
     */
    private fun drawSecurityRuleAreaIfNeeded() {

        (view?.findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview) as VeldaLiaMapView).clearAreas()
        if (mIsActiveAlert) {
            // Area ids 0 and 1 are not drawn
            val skipDrawing = when (mGeographicAreaId?.objectDbId()) {
                0 -> true
                1 -> true
                else -> false
            }
            if (!skipDrawing) {
                (view?.findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview) as VeldaLiaMapView).updateAreas(
                    mGeographicArea
                )
            }
        }
    }

    /**
     * Zoom is applied after the centre, then the view is redrawn. Nothing happens if the map view
     * is not in the layout.
     */
    private fun centerMapWithZoom(center: IGeoPoint?, zoomLevel: Int) {
        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)?.let { mapView ->
            mapView.controller.apply {
                setCenter(center)
                setZoom(zoomLevel.toDouble())
            }
            mapView.invalidate()
        }
    }

    private fun centerMapOnSOSLocation() {
        // Following is re-enabled even when no fix is available, so the next fix resumes panning.
        mCenterOnSOS = true
        if (isSosLocationAvailable()) {
            centerMapWithZoom(
                mSosLocation!!.toGeoPoint(),
                zoomLevelForAccuracy(mSosLocation!!.accuracy)
            )
        }
    }

    private fun isSosLocationAvailable(): Boolean {
        return !mSosLocation.isNullIsland()
    }

    private fun showUnknownSosLocation() {
        requireView().findViewById<TextView>(R.id.alert_receiver_no_location)!!.visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.alert_receiver_center_button)!!.visibility =
            View.GONE
    }

    private fun hideUnknownSosLocation() {
        requireView().findViewById<TextView>(R.id.alert_receiver_no_location)!!.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.alert_receiver_center_button)!!.visibility =
            View.VISIBLE
    }

    /**
     * Zoom = 12 − log2(accuracy / 500), truncated and capped at 18. Accuracy 500 gives 12, 125
     * gives 14 and 2000 gives 10. Accuracy 1 gives about 20.97, which is capped to 18. Accuracy 0
     * makes the log negative infinity and the zoom infinite, so toInt yields Int.MAX_VALUE and the
     * cap returns 18. There is no lower bound.
     */
    private fun zoomLevelForAccuracy(accuracy: Float): Int {
        val scale = accuracy / 500

        val actualZoom = 12 - Math.log(scale.toDouble()).toFloat() / Math.log(2.0)

        var zoomLevel = actualZoom.toInt()
        if (zoomLevel > 18) {
            zoomLevel = 18
        }

        return zoomLevel
    }
}
