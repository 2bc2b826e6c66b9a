/*
 * Defines the shared base for every PTT state. initState and endState are the entry and exit
 * hooks, and each shown override calls super so the log line and subscription cleanup still run.
 * Any event a subclass does not override is logged as an undefined transition, but a release and a
 * lost live connection still force moves to StopRecord and NoLive.
 */
package com.veldalia.callmgr.ptt.states

import io.reactivex.disposables.CompositeDisposable
import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.utils.VeldaLiaLog

abstract class PttBaseState {

    /**
     * Holds the Rx subscriptions owned by this state. endState clears them so timers started on
     * entry cannot fire once the state is left; clear() keeps the container usable for a later
     * entry.
     */
    var mCompositeDisposable = CompositeDisposable()

    abstract fun getPttState(): PttState

    open fun getStatusLabel(): String {
        return "PttBaseState"
    }

    open fun initState() {
        VeldaLiaLog.i("PTT Status - ${getStatusLabel()}{" + "initState}")
    }

    open fun endState() {
        VeldaLiaLog.i("PTT Status - ${getStatusLabel()}{" + "endState}")
        // release the subscriptions held by this state
        mCompositeDisposable.clear()
    }

    open fun onPressPttButton() {
        VeldaLiaLog.e("PTT Status - ${getStatusLabel()}{" + "onPressPttButton} - error undefined transition ")
    }

    /**
     * Default for states that do not override it: logs the error but still ends the transmission
     * through StopRecord, whatever isLessMinDuration is.
     */
    open fun onReleasePttButton(isLessMinDuration: Boolean) {
        VeldaLiaLog.e("PTT Status - ${getStatusLabel()}{" + "onReleasePttButton} - error undefined transition ")
        PttManager.get().goToState(PttState.StopRecord)
    }

    open fun onServerRespUnauthorized() {
        VeldaLiaLog.e("PTT Status - ${getStatusLabel()}{" + "onServerRespUnauthorized} - error undefined transition ")
    }

    open fun onServerRespSuccess() {
        VeldaLiaLog.e("PTT Status - ${getStatusLabel()}{" + "onServerRespSuccess} - error undefined transition ")
    }

    open fun onPttStopByServer() {
        VeldaLiaLog.e("PTT Status - ${getStatusLabel()}{" + "onPttStopByServer} - error undefined transition ")
    }

    open fun onLiveConnectionRetrieved(isConfirmed: Boolean) {
        VeldaLiaLog.e("PTT Status - ${getStatusLabel()}{" + "onLiveConnectionRetrieved} - error undefined transition ")
    }

    /**
     * Default for every state that does not override it: losing the live connection always leads
     * to NoLive.
     */
    open fun onLiveConnectionLost() {
        VeldaLiaLog.e("PTT Status - ${getStatusLabel()}{" + "onLiveConnexionLost} - error undefined transition ")
        PttManager.get().goToState(PttState.NoLive)
    }

}
