package location3

import apicall.SafeAction
import com.google.android.gms.common.api.a_2
import common.Checks
import common.ServiceClient
import locationsettings.SettingsRequest
import pool.TimedPool
import scheduling.TaskScheduler
import tasks.AsyncListener
import java.util.concurrent.TimeUnit

class LocationRequester : SafeAction {
    // Holds either a timed pool or a settings request, depending on the constructor used.
    val request: Any?

    constructor(timeUnit: TimeUnit) {
        request = TimedPool(TaskScheduler.shared, timeUnit)
    }

    constructor(settingsRequest: SettingsRequest?) {
        request = settingsRequest
    }

    constructor() : this(TimeUnit.MINUTES)

    override fun execute(client: a_2.e_2?, result: Any?) {
        // The stored request is read as a settings request. A null or non-settings one is
        // rejected by checkArgument before any service call is made.
        val settingsRequest = request as? SettingsRequest
        val serviceClient: ServiceClient? = client as LocationClient?
        val completion = result as AsyncListener?
        Checks.checkArgument("locationSettingsRequest can't be null", settingsRequest != null)
        (serviceClient!!.getService() as LocationService).checkSettings(settingsRequest, CompletionCallback(completion))
    }
}
