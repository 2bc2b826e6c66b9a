/*
 * Asks the server for the transmission grant on entry and waits for its answer. Success leads to
 * TxOnSound when the roger beep is enabled, or On otherwise. An unauthorized answer leads to
 * Unauthorized, a release leads to MinPressDurationUnreached, and 3000 ms with no answer leads to
 * NotResponseServer. The timeout is added to the composite disposable, so endState cancels it too.
 */
package com.veldalia.callmgr.ptt.states

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.utils.SimpleCompletableObserver
import com.veldalia.utils.VeldaLiaLog
import java.util.concurrent.TimeUnit

class PttStateGrantReq: PttBaseState() {

    override fun getPttState() = PttState.GrantRequest

    override fun getStatusLabel(): String {
        return "PttStateGrantReq"
    }

    /**
     * In milliseconds; the timer is created and subscribed on the first access to
     * mTimeoutDisposable.
     */
    private val DELAY_SERVER_NOT_RESPONSE: Long = 3000

    // Goes to NotResponseServer unless the server answers within the delay, counted from initState
    private val mTimeoutDisposable: Disposable by lazy {
        Completable.timer(DELAY_SERVER_NOT_RESPONSE, TimeUnit.MILLISECONDS).doOnComplete {
            VeldaLiaLog.i("No server response after $DELAY_SERVER_NOT_RESPONSE ms")
            PttManager.get().goToState(PttState.NotResponseServer)
        }.let { timeout ->
            val observer = SimpleCompletableObserver()
            timeout.subscribe(observer)
            observer
        }
    }

    override fun initState() {
        super.initState()

        // The request is sent before the timer starts, so the 3000 ms window opens just after
        // sending.
        PttManager.get().sendPttGrantReq()
        mCompositeDisposable.add(mTimeoutDisposable)
    }

    override fun onReleasePttButton(isLessMinDuration: Boolean) {
        PttManager.get().goToState(PttState.MinPressDurationUnreached)
    }

    override fun onServerRespSuccess() {
        // Cancels the timeout before moving on, so it cannot later push the machine to
        // NotResponseServer.
        mTimeoutDisposable.dispose()
        PttManager.get().goToState(
            if (PttManager.get().playRogerBeep) PttState.TxOnSound else PttState.On
        )
    }

    override fun onServerRespUnauthorized() {
        // Same cancellation as on success, for the same reason.
        mTimeoutDisposable.dispose()
        PttManager.get().goToState(PttState.Unauthorized)
    }
}
