/*
 * Continuation for DispatchActivity's suspending handleAlertsDeeplink. When resumed, it stores the
 * incoming Result and sets the sign bit of label. It then calls
 * DispatchActivity.openAlertFromDeeplink with a null second argument and itself as the
 * continuation.
 */
package app.deeplink

import fr.sytabex.app_elles.ui.DispatchActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(
    f = "DispatchActivity.kt", l = [189, 195], m = "handleAlertsDeeplink",
    c = "fr.sytabex.app_elles.ui.DispatchActivity"
)
class AlertsDeeplinkContinuation(
    val activity: DispatchActivity,
    continuation: Continuation<Any?>,
) : ContinuationImpl(continuation) {
    var result: Any? = null

    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Int.MIN_VALUE
        return DispatchActivity.openAlertFromDeeplink(activity, null, this)
    }
}
