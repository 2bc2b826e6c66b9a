/*
 * Waits for the result of sending an alert's audio by email and resumes the caller's continuation
 * with it. SUCCESS yields success, and the five listed error results yield a failure carrying the
 * result's text; in both cases the listener first removes itself from sdkAlertListener. Any other
 * result leaves it registered and the continuation pending. The alert id is not checked, and the
 * location and connection callbacks do nothing.
 */
package alert.listeners

import android.location.Location
import com.veldalia.warymexternlib.ISDKAlertListener
import com.veldalia.warymexternlib.SendAudioByEMailResult
import kotlinx.coroutines.CancellableContinuation
import app.logging.Logging
import kotlin.coroutines.resume

class SdkAlertListener(
    private val service: VeldaLiaService,
    private val continuation: CancellableContinuation<Result<Unit>>,
) : ISDKAlertListener {

    override fun alertTransmitterLocationChanged(alertId: Long, location: Location) {
    }

    override fun alertConnectionStateChanged(alertId: Long, connected: Boolean) {
    }

    override fun sendAlertAudioByEMailResult(alertId: Long, result: SendAudioByEMailResult) {
        when (result) {
            // Each of these results is final, so it is logged as a warning and then turned into a
            // failure for the caller.
            SendAudioByEMailResult.DBERROR,
            SendAudioByEMailResult.DBUNAVAILABLE,
            SendAudioByEMailResult.UNDEFINED,
            SendAudioByEMailResult.UNAUTHORIZED,
            SendAudioByEMailResult.UNKNOWNCTX -> {
                service.sdkAlertListener.removeListener(this)
                Logging.instance.warn("sendAlertAudioByEMail failed with result $result")
                continuation.resume(Result.failure(Exception(result.toString())))
            }
            SendAudioByEMailResult.SUCCESS -> {
                service.sdkAlertListener.removeListener(this)
                continuation.resume(Result.success(Unit))
            }
            else -> {}
        }
    }
}
