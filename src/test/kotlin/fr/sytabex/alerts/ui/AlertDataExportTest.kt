/*
 * Checks the alerts history view model's export permission. With a user saved locally,
 * isAlertDataExportAllowed gives false for ROLE_USER and true for ROLE_USER_CONFIRMED. With no
 * saved user, its Result fails with NoUserDataSaved.
 */
package fr.sytabex.alerts.ui

import androidx.lifecycle.SavedStateHandle
import app.di.AppComponent
import app.di.AppViewModelFactory
import app.testing.AppStartRunner
import app.testing.appGraph
import app.users.UserRole
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.users.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The history's download entry: alert data may be exported only from a confirmed account. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertDataExportTest {
    private val model =
        AppViewModelFactory(appGraph, AppComponent(appGraph), SavedStateHandle()).alertsHistoryViewModelProvider.get() as AlertsHistoryViewModel

    private fun exportAllowedFor(role: UserRole): Boolean {
        // Saving replaces any earlier saved user, so the second call in one test is judged on its
        // own role.
        appGraph.createRequestTimeService().saveUserLocally(User(id = 7, role = role, veldaliaId = 70, email = "lea@example.org"))
        return runBlocking { model.isAlertDataExportAllowed() }.getOrThrow()
    }

    @Test
    fun onlyAConfirmedAccountMayExport() {
        assertEquals(false, exportAllowedFor(UserRole.ROLE_USER))
        assertEquals(true, exportAllowedFor(UserRole.ROLE_USER_CONFIRMED))
    }

    @Test
    fun withoutSavedUserTheCheckFails() {
        // Relies on no user having been saved in this test's app state.
        assertTrue(runBlocking { model.isAlertDataExportAllowed() }.exceptionOrNull() is AppEllesDomainErrors.NoUserDataSaved)
    }
}
