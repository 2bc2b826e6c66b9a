/*
 * Decides whether the saved user may export alert data, based on the user's role flags.
 */
package fr.sytabex.alerts.ui

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import app.storage.UsersRepository
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlin.experimental.and

class AlertsHistoryViewModel(
    analyticsService: AnalyticsEvents,
    private val userRepository: UsersRepository,
) : ViewModel() {

    val analyticsService = analyticsService

    suspend fun isAlertDataExportAllowed(): Result<Boolean> {
        // With no saved user this returns a NoUserDataSaved failure rather than false.
        val user = userRepository.getSavedUser() ?: return Result.failure(AppEllesDomainErrors.NoUserDataSaved())
        // For example, flags 6 (binary 110) masked with 2 gives 2, so export is allowed; flags 5
        // (binary 101) gives 0, so it is refused.
        return Result.success(user).map { user ->
            // Export is allowed when bit 2 of the user's role flags is set
            (user.role.flags and 2.toByte()) == 2.toByte()
        }
    }

}
