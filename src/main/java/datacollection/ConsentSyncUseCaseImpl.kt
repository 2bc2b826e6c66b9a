/*
 * Reads the stored data collection settings once and switches crash reporting and analytics
 * collection on or off to match. For each service, the first tool entry of that type decides. If
 * there is no such entry, or its enabled value is null, the service gets false, so collection
 * stays off until consent is given.
 */
package datacollection

import app.datacollection.DataCollectionRepository
import app.datacollection.DataCollectionSettingsRepositoryImpl
import analytics.FirebaseAnalyticsEvents
import app.log2.BugReportingService
import analytics.DataCollectionToolType

/**
 * Enables or disables Crashlytics and Google Analytics according to the stored consents.
 *
 * See [SaveSettingsUseCaseImpl].
 */
internal class ConsentSyncUseCaseImpl(
    private val firebaseAnalyticsService: FirebaseAnalyticsEvents,
    private val bugReportingService: BugReportingService,
    settingsStore: DataCollectionSettingsRepositoryImpl
) : ConsentSyncUseCase {

    private val settingsStore: DataCollectionRepository = settingsStore

    override fun execute(params: Unit?) =
        settingsStore.getSettings().tools.let { tools ->
            bugReportingService.setCollectionEnabled(
                tools.firstOrNull { it.service == DataCollectionToolType.FIREBASE_CRASHLYTICS }
                    ?.enabled ?: false
            )
            // Analytics follows the same rule as crash reporting: the first matching entry
            // decides, and false is the default.
            firebaseAnalyticsService.firebaseAnalytics.setAnalyticsCollectionEnabled(
                tools.firstOrNull { it.service == DataCollectionToolType.GOOGLE_ANALYTICS }
                    ?.enabled ?: false
            )
        }

}
