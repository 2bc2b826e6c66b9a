/*
 * Forwards each in-transmission callback from the SDK, with its arguments unchanged, to every
 * ISDKAlertInTransmissionListener in the listeners list, in list order. getListeners copies the
 * list under the object's lock, and each callback loops over that copy, so the listeners' own code
 * runs without the lock held.
 */
package listeners

import com.veldalia.warymexternlib.AlertResponder
import com.veldalia.warymexternlib.ISDKAlertInTransmissionListener

class AlertTransmissionDispatcher : ISDKAlertInTransmissionListener {

    @JvmField
    var listeners: ArrayList<ISDKAlertInTransmissionListener> = ArrayList()

    @Synchronized
    fun getListeners(): List<ISDKAlertInTransmissionListener> {
        // Because a new copy is made for each callback, the set of listeners called is fixed when
        // the callback starts.
        return listeners.toList()
    }

    /**
     * The Byte is passed through as it is; nothing here reads its value.
     */
    override fun alertQualificationChanged(alertQualification: Byte) {
        for (l in getListeners()) {
            l.alertQualificationChanged(alertQualification)
        }
    }

    override fun alertResponderListChanged(responderList: List<AlertResponder>) {
        for (l in getListeners()) {
            l.alertResponderListChanged(responderList)
        }
    }

    override fun onVeldaLiaMessageStatusChanged(message: com.veldalia.warymexternlib.VeldaLiaMessage) {
        for (l in getListeners()) {
            l.onVeldaLiaMessageStatusChanged(message)
        }
    }

    override fun veldaLiaMessageReceived(message: com.veldalia.warymexternlib.VeldaLiaMessage) {
        for (l in getListeners()) {
            l.veldaLiaMessageReceived(message)
        }
    }

}
