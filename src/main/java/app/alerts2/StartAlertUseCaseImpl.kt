package app.alerts2

import analytics.AnalyticsEvents
import app.alert.PlaybackController
import app.results.includeHistoricalContext
import domain.alerts.AlertStarter

internal class StartAlertUseCaseImpl(private val alertService: PlaybackController, private val analyticsService: AnalyticsEvents) : AlertStarter {
    override suspend fun invoke(params: AlertStarter.StartAlertParams?): Result<Unit> {
        // Without params, the includeHistoricalContext() result is returned as is, and playback
        // and analytics are never touched.
        if (params == null) {
            return includeHistoricalContext()
        }
        // The alert is tracked only on success; a failure is returned unchanged.
        return alertService.updateSettings(params.alert).onSuccess {
            analyticsService.trackAlertSent(params.alert.type)
        }
    }
}
