package app.alerts2

import alert.AlertStarter
import analytics.AnalyticsEvents
import app.alert.PlaybackController
import app.serialization.AppendHelper.invalidParamsFailure

internal class StartAlertUseCaseImpl(private val alertService: PlaybackController, private val analyticsService: AnalyticsEvents) : AlertStarter {
    override suspend fun invoke(params: AlertStarter.StartAlertParams?): Result<Unit> {
        // Without params, the invalid-params failure is returned as is, and playback
        // and analytics are never touched.
        if (params == null) {
            return invalidParamsFailure()
        }
        // The alert is tracked only on success; a failure is returned unchanged.
        return alertService.startAlert(params.alert).onSuccess {
            analyticsService.trackAlertSent(params.alert.value)
        }
    }
}
