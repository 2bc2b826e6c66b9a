package com.veldalia.callmgr.ptt.states

import io.reactivex.Completable
import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.utils.SimpleCompletableObserver
import java.util.concurrent.TimeUnit

/**
 * Terminated is reached only through the call below.
 */
class PttStateNotServerResponse : PttBaseState() {

    // No response from the server
    // End of transmission.
    // switch to state Terminated

    override fun getPttState() = PttState.NotResponseServer

    override fun getStatusLabel(): String {
        return "PttStateNotServerResponse"
    }

    override fun initState() {
        super.initState()
        // This subscription is added to mCompositeDisposable, so endState releases it.
        mCompositeDisposable.add(Completable.timer(1000, TimeUnit.MILLISECONDS)
            .doOnComplete { PttManager.get().goToState(PttState.Terminated) }
            .subscribeWith(SimpleCompletableObserver()))
    }
}
