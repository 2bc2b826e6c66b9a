/*
 * Receives each PTT state change that PttHandler dispatches from handleMessage.
 */
package com.veldalia.callmgr.ptt

interface IPttListener {
    fun onPttTxStatusChanged(st: PttState)
}
