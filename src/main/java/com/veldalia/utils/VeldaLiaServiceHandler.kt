package com.veldalia.utils

import android.os.Handler
import android.os.Message

/**
 * Dispatches service start/stop requests to the listener of every created handler
 * through [startService] and [stopService]
 */
class VeldaLiaServiceHandler: Handler() {
    /**
     * Always 0; used as msg.what so handleMessage recognises its own messages.
     */
    private var manageService: Int = 0

    companion object {
        /**
         * init adds every instance and this class never removes one, so handlers stay reachable
         * and keep receiving requests.
         */
        var veldaLiaServiceHandlerList = mutableListOf<VeldaLiaServiceHandler>()

        @JvmStatic
        fun startService(service: VeldaLiaServiceEnum) {
            veldaLiaServiceHandlerList.forEach { serviceHandler ->
                serviceHandler.fireManageService(service, true)
            }
        }
        @JvmStatic
        fun stopService(service: VeldaLiaServiceEnum) {
            veldaLiaServiceHandlerList.forEach { serviceHandler ->
                serviceHandler.fireManageService(service, false)
            }
        }
    }

    init {
        veldaLiaServiceHandlerList.add(this)
    }

    var cbkInterface: IVeldaLiaServiceListener? = null

    /**
     * Fire event to the listeners
     * @param service the service to start or stop
     * @param start true to start the service, false to stop it
     */
    private fun fireManageService(service: VeldaLiaServiceEnum, start: Boolean)
    {
        // Handlers without a listener post nothing.
        cbkInterface ?: return

        var aMsg : Message = obtainMessage()

        aMsg.what = manageService        // Job to do
        // 1 means start; handleMessage treats any other value as stop.
        aMsg.arg1 = if(start) 1 else 0
        aMsg.obj = service              // Service concerned

        sendMessage(aMsg)
    }

    /**
     * Callback
     * @param msg the message received by the handler
     */
    override fun handleMessage(msg: Message) {

        // Rechecked at delivery because the listener may be cleared after the message was posted.
        cbkInterface ?: return

        when (msg.what)
        {
            manageService -> {
                val service = msg.obj as VeldaLiaServiceEnum
                if (msg.arg1 == 1){
                    cbkInterface?.onStartService(service)
                } else {
                    cbkInterface?.onStopService(service)
                }
            }
        }
    }
}
