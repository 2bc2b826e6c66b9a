/*
 * Relays beacon events from BeaconManager to one IBeaconListener on this handler's thread. The
 * manager calls fireEvent, which posts a message carrying the event ordinal, two ints and an
 * object. handleMessage then dispatches on the ordinal and casts the object. While no callback is
 * mapped, events are dropped at both steps.
 */
package com.veldalia.beacon

import A.AppLogger
import android.os.Message
import com.veldalia.base.HandlerBase

class BeaconHandler : HandlerBase()
{
    /**
     * Ordinals serve as message codes 0, 1 and 2, so reordering these entries changes which
     * callback handles each code.
     */
    enum class BeaconEvent {
        NEW_BEACON_DISCOVERED,
        BEACON_INFORMATION_DOWNLOADED,
        DETECTED_BEACON_LIST_CHANGED
    }

    private var mCbkInterface: IBeaconListener? = null

    override fun registerHandler() {
        BeaconManager.get().registerHandler(this)
    }

    override fun deregisterHandler() {
        // Cleared before unregistering, so messages that are already queued are ignored by
        // handleMessage.
        mCbkInterface = null
        BeaconManager.get().unregisterHandler(this)
    }

    fun getLastBeacon(): Beacon? {
        return BeaconManager.get().lastBeacon
    }

    fun mapCallbackInterface(cbkInt: IBeaconListener?) {
        mCbkInterface = cbkInt
    }

    /**
     * Start the scanning of beacon devices
     * @param beaconFilterList a list of beacons, which will be used to filter the scanning
     */
    fun startScanning(beaconFilterList: ArrayList<Beacon>) {
        BeaconManager.get().startScanning(this, beaconFilterList)
    }

    fun stopScanning() {
        BeaconManager.get().stopScanning(this)
    }

    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        mCbkInterface?.let {
            // Example: fireEvent(1, beacon, 0, 0) yields what 1, which handleMessage maps to
            // BEACON_INFORMATION_DOWNLOADED.
            val message = obtainMessage(eventEnum, param2, param3, param1)
            sendMessage(message)
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        mCbkInterface?.let {
            when (msg.what) {
                BeaconEvent.NEW_BEACON_DISCOVERED.ordinal -> {
                    it.onBeaconDiscovered(msg.obj as Beacon)
                }
                BeaconEvent.BEACON_INFORMATION_DOWNLOADED.ordinal -> {
                    it.onBeaconInformationDownloaded(msg.obj as Beacon)
                }
                BeaconEvent.DETECTED_BEACON_LIST_CHANGED.ordinal -> {
                    // obj must be a List<Beacon>, and the cast does not check the element type.
                    it.onDetectedBeaconListChanged(msg.obj as List<Beacon>)
                }
                else -> {
                    AppLogger.report("handleMessage - The event type is unknown (value : ", msg.what, ")")
                }
            }
        }
    }

    /**
     * Download the information related to a beacon
     * @param deviceId device identifier
     */
    fun downloadBeaconInformation(deviceId: String) {
        BeaconManager.get().downloadBeaconInformation(deviceId)
    }
}
