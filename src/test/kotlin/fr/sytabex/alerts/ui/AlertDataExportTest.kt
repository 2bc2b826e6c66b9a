package fr.sytabex.alerts.ui

import app.testing.BackendGraph
import app.users.UserRole
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.users.User
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The history's download entry: alert data may be exported only from a confirmed account. */
@RunWith(RobolectricTestRunner::class)
class AlertDataExportTest {
    private val graph = BackendGraph(RuntimeEnvironment.getApplication())
    private val users = graph.createRequestTimeService()
    private val model = AlertsHistoryViewModel(graph.analyticsService, users)

    @After
    fun tearDown() = graph.stop()

    private fun exportAllowedFor(role: UserRole): Boolean {
        users.saveUserLocally(User(id = 7, role = role, veldaliaId = 70, email = "lea@example.org"))
        return runBlocking { model.isAlertDataExportAllowed() }.getOrThrow()
    }

    @Test
    fun onlyAConfirmedAccountMayExport() {
        assertEquals(false, exportAllowedFor(UserRole.ROLE_USER))
        assertEquals(true, exportAllowedFor(UserRole.ROLE_USER_CONFIRMED))
    }

    @Test
    fun withoutSavedUserTheCheckFails() {
        assertTrue(runBlocking { model.isAlertDataExportAllowed() }.exceptionOrNull() is AppEllesDomainErrors.NoUserDataSaved)
    }
}
