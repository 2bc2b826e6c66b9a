package com.veldalia.sdkgui.alertreceiver.fragment

import Bb.e_2

import Db.a_2

import Gb.b_2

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
import com.veldalia.sdkgui.alertreceiver.maps.VeldaLiaMapView
import com.veldalia.sdkgui.alertreceiver.maps.setupTileProvider
import com.veldalia.sdkgui.alertreceiver.maps.toGeoPoint
import com.veldalia.sdkgui.alertreceiver.ptt.PttTxButton
import com.veldalia.utils.SimpleCompletableObserver
import com.veldalia.utils.SimpleObserver

import java.util.concurrent.TimeUnit

import org.osmdroid.views.d_2

import te.c_2

import xe.f_2

class AlertReceiverMapFragment : AbsAlertReceiverFragment(R.layout.fragment_alert_receiver_map) {

    private var mGeographicAreaId: AttrObjectId? = null
    private var mGeographicArea: GeographicArea? = null

    private var mSosLocation: Location? = null
    private var mSosPreviousLocation: Location? = null
    private var mCenterOnSOS = true

    private val mCompositeDisposable = a_2()


    override fun setupUI() {
        setupMap()
        updateGeographicArea()
        updateSosLocation()
        drawSecurityRuleAreaIfNeeded()

        requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button).let {
            it.init(
                TxContextPTT.PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX,
                getMAlertId() ?: 0,
                0,
                getMParentAlertFragment()
            )
            it.updatePTT(getMIsActiveAlert())
        }
    }

    override fun onAlertCtxStatusChangedEvent(status: AlertStatus) {
        // requireView throws when there is no view, so updates are ignored while the fragment is
        // not visible.
        if (isVisible) {
            updateSosLocation()
            if (!getMIsActiveAlert()) {
                requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)
                    .updatePTT(getMIsActiveAlert())
            }
        }
    }

    override fun onAlertCtxProgressEvent(status: AlertStatus) {
        if (isVisible) {
            updateSosLocation()
            if (!getMIsActiveAlert()) {
                requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)
                    .updatePTT(getMIsActiveAlert())
            }
        }
    }

    override fun onDestroyView() {
        // The PTT button is terminated before super.onDestroyView, while the view still exists.
        requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button)?.let {
            it.term()
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<PttTxButton>(R.id.alert_receiver_ptt_tx_button).let {
            it.updatePTT(getMIsActiveAlert())
        }

        // A subscription is added on every resume, and onPause calls mCompositeDisposable.d() to
        // end it.
        getMAlertContext()?.apply {
            val source = Lb.c_2(getCallStateSubject())
            val scheduler = Cb.a_2.a()
            val bufferSize = e_2.t
            b_2.c(bufferSize, "bufferSize")
            val observable = Lb.i_2(source, scheduler, bufferSize)
            val observer = SimpleObserver<Any>()
            observable.a(observer)

            mCompositeDisposable.b(observer)
        }
    }

    override fun onPause() {
        mCompositeDisposable.d()
        super.onPause()
    }

    override fun onObjectLoaded(objectType: DBObjectType, objectId: Int) {
        updateGeographicArea()
    }

    override fun onConnectionStateChanged(sosCtxId: Long) {
        // NOP
    }

    companion object {

        fun newInstance() =
            AlertReceiverMapFragment()

    }

    private fun updateGeographicArea() {
        // The alert rule is looked up only until an area is loaded. onObjectLoaded calls this
        // again, so an area that reaches the local DB later still gets drawn.
        if (mGeographicArea == null) {
            val alertDescriptor = getMAlertDescriptor()
            if (alertDescriptor != null) {
                val alertRule =
                    getMLocalDBHandler().getAlertRule(alertDescriptor.alertRuleId(), 0)
                if (alertRule != null) {
                    mGeographicAreaId = AttrObjectId(
                        alertRule.getGeographicAreaId(),
                        alertRule.getGeographicAreaChangeInc()
                    )
                }
            }
        }

        val geographicAreaId = mGeographicAreaId
        if (geographicAreaId != null) {
            mGeographicArea = getMLocalDBHandler().getGeographicArea(
                geographicAreaId.objectDbId(),
                geographicAreaId.objectChangeInc()
            )
            drawSecurityRuleAreaIfNeeded()
        }
    }

    private fun setupMap() {
        // Resetting these makes the first fix after the view is recreated centre and zoom again.
        mSosLocation = null
        mSosPreviousLocation = null
        mCenterOnSOS = true
        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview).let { oSMMapView ->
            oSMMapView.setKeepScreenOn(true)
            oSMMapView.setupTileProvider()
            oSMMapView.setMultiTouchControls(true)

            requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)
                .setTilesScaledToDpi(true)

            requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)
                .setMapListener(object : te.a_2 {
                    override fun onScroll(event: te.b_2): Boolean {
                        drawSecurityRuleAreaIfNeeded()
                        return true
                    }

                    override fun onZoom(event: c_2): Boolean {
                        drawSecurityRuleAreaIfNeeded()
                        return true
                    }
                })

            requireView().findViewById<RelativeLayout>(R.id.alert_receiver_center_button)
                .setOnClickListener { centerMapOnSOSLocation() }
        }
    }

    private fun updateSosLocation() {
        // This throws if there is no alert id, whereas the PTT button init falls back to 0.
        val alertContext = getMSosHandler().getAlertContextFromId(getMAlertId()!!)
        if (alertContext != null) {
            alertContext.getAlertContextStatus()?.run {
                // The fallback runs only when no frame is playing. A playing frame without a
                // location leaves mSosLocation null rather than falling back, because the
                // assignment makes run return Unit.
                this.playingSOSLocationFrame()?.run {
                    mSosLocation = this.getSosFrameLocation()?.getLocation()
                } ?: run {
                    this.lastSOSLocationFrame()?.run {
                        mSosLocation = this.getSosFrameLocation()?.getLocation()
                    }
                }
            }
        }

        // When the frames give no usable location, or only a null-island one, the alert
        // descriptor's location is used instead.
        if (!isSosLocationAvailable()) {
            mSosLocation = getMAlertDescriptor()?.location()
        }

        if (isSosLocationAvailable()) {
            hideUnknownSosLocation()
            mSosLocation?.let { loc ->
                setSosLocation(loc)
                requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)
                    .updateSosLocation(loc)
            }
        } else {
            // The default view is applied only while no SOS location has been shown. After that,
            // the map stays where it was.
            if (mSosPreviousLocation == null) {
                centerMapWithZoom(f_2(46.50, 2.53), 5)
            }
            requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview).clear()
            showUnknownSosLocation()
        }
    }

    private fun setSosLocation(loc: Location) {
        // The first fix after setupMap centres and zooms from its accuracy, then repeats after a
        // delay.
        if (mSosPreviousLocation == null) {
            mSosPreviousLocation = mSosLocation
            centerMapWithZoom(loc.toGeoPoint(), zoomLevelForAccuracy(loc.accuracy))

            // Center the map once more after a delay
            val unit = TimeUnit.MILLISECONDS
            val scheduler = Tb.a_2.a
            b_2.b("unit is null", unit)
            b_2.b("scheduler is null", scheduler)
            Jb.b_2(Jb.d_2.t, unit, scheduler)
                .b {
                    centerMapWithZoom(loc.toGeoPoint(), zoomLevelForAccuracy(loc.accuracy))
                }
                .a(SimpleCompletableObserver())

        } else if (mCenterOnSOS) {
            // Panning is skipped while the user touches the map or an animation runs, so it does
            // not fight either.
            if (!requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview).isPressed &&
                !requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)
                    .isAnimating
            ) {
                var isInMap = true
                if (mCenterOnSOS) {
                    // Stop following the SOS once its previous position is outside the visible area
                    requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)
                        .getBoundingBox().let {
                            // Following stops once the previous SOS position falls outside the
                            // visible bounding box. It resumes only when the centre button is
                            // pressed.
                            val previousLat = mSosPreviousLocation!!.getLatitude()
                            val previousLng = mSosPreviousLocation!!.getLongitude()
                            if (!(it.t < it.u || previousLat < it.t && previousLat > it.u)) {
                                isInMap = false
                            }
                            if (if (it.v < it.w) previousLng > it.v || previousLng < it.w else previousLng >= it.v || previousLng <= it.w) {
                                isInMap = false
                            }
                        }
                    if (!isInMap) {
                        mCenterOnSOS = false
                        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)
                            .invalidate()
                        // The previous location is still advanced before returning, so a later
                        // re-centre measures movement from this fix.
                        mSosPreviousLocation = loc
                        return
                    }
                }

                // The map centre is shifted by the SOS movement, not snapped to it, so any offset
                // the user left is kept. For example, with a centre at 47.90, a previous fix at
                // 48.00 and a new fix at 48.01, the new centre is 47.91.
                requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)
                    .getBoundingBox().let {
                        val centerLat = (it.t + it.u) / 2
                        val centerLng = (it.v + it.w) / 2
                        val diffLat = loc.latitude - mSosPreviousLocation!!.latitude
                        val diffLng = loc.longitude - mSosPreviousLocation!!.longitude
                        val newLat = centerLat + diffLat
                        val newLng = centerLng + diffLng

                        val cpt2 = f_2(newLat, newLng)
                        (requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)
                            .controller as d_2).c(
                            cpt2
                        )
                    }
            }
        }

        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview).invalidate()

        // Each update stores the fix, so the next pan uses only the movement since this one.
        mSosPreviousLocation = loc

    }

    private fun drawSecurityRuleAreaIfNeeded() {

        (view?.findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview) as VeldaLiaMapView).clearAreas()
        // Areas are always cleared, but they are redrawn only for an active alert.
        if (getMIsActiveAlert()) {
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

    private fun centerMapWithZoom(center: re.a_2?, zoomLevel: Int) {
        requireView().findViewById<VeldaLiaMapView>(R.id.alert_receiver_mapview)?.let { mapView ->
            (mapView.controller as d_2).apply {
                c(center)
                this.a.setZoomLevel(zoomLevel)
            }
            mapView.invalidate()
        }
    }

    private fun centerMapOnSOSLocation() {
        // Pressing the centre button resumes following, even when no location is known yet.
        mCenterOnSOS = true
        if (isSosLocationAvailable()) {
            centerMapWithZoom(
                mSosLocation!!.toGeoPoint(),
                zoomLevelForAccuracy(mSosLocation!!.accuracy)
            )
        }
    }

    private fun isSosLocationAvailable(): Boolean {
        // A null-island location counts as unknown.
        return !isNullIsland(mSosLocation)
    }

    private fun showUnknownSosLocation() {
        requireView().findViewById<TextView>(R.id.alert_receiver_no_location).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.alert_receiver_center_button).visibility =
            View.GONE
    }

    private fun hideUnknownSosLocation() {
        requireView().findViewById<TextView>(R.id.alert_receiver_no_location).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.alert_receiver_center_button).visibility =
            View.VISIBLE
    }

    /**
     * Zoom is 12 at 500 m accuracy and rises one level each time the accuracy halves, truncated
     * toward zero: 125 m gives 14, 2000 m gives 10, 300 m gives 12.74, so 12. Zero accuracy gives
     * positive infinity, which is capped at 18 below. There is no lower bound, so very large
     * accuracies yield small or negative levels.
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
