/*
 * Fans out the SDK's alert callbacks to every registered ISDKAlertListener. Each callback first
 * takes a snapshot of the list under the object's lock, then calls the listeners outside it. A
 * listener may therefore add or remove listeners during a dispatch, and the set called for the
 * current event stays the same.
 */
package listeners

import com.veldalia.warymexternlib.ISDKAlertListener
import com.veldalia.warymexternlib.SendAudioByEMailResult

class AlertDispatcher : ISDKAlertListener {

    @JvmField
    var listeners: ArrayList<ISDKAlertListener> = ArrayList()

    @Synchronized
    fun getListeners(): List<ISDKAlertListener> {
        // A fresh copy on each call.
        return listeners.toList()
    }

    /**
     * Adding a listener that is already present has no effect. Made under the same lock as the
     * copy, so a change never races a dispatch.
     */
    @Synchronized
    fun addListener(listener: ISDKAlertListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun removeListener(listener: ISDKAlertListener) {
        // ArrayList.remove drops the first equal entry; removing a listener that was never added
        // does nothing.
        listeners.remove(listener)
    }

    override fun alertConnectionStateChanged(alertId: Long, isConnected: Boolean) {
        for (l in getListeners()) {
            l.alertConnectionStateChanged(alertId, isConnected)
        }
    }

    override fun alertTransmitterLocationChanged(alertId: Long, location: android.location.Location) {
        for (l in getListeners()) {
            l.alertTransmitterLocationChanged(alertId, location)
        }
    }

    override fun sendAlertAudioByEMailResult(alertId: Long, result: SendAudioByEMailResult) {
        for (l in getListeners()) {
            l.sendAlertAudioByEMailResult(alertId, result)
        }
    }

}
