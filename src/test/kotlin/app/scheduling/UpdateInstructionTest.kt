/*
 * Runs the update check against backend configurations with chosen minVersion and lastVersion
 * values. A minimum above the build's version makes the update mandatory. A last version above it,
 * with the minimum met, makes it optional, and versions equal to the build mean it is up to date.
 */
package app.scheduling

import app.config.service.AppConfigurationServiceRemote
import app.configuration.AppConfigurationRepositoryImpl
import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.backend
import fr.sytabex.app_elles.ui.welcome.WelcomeUpdateState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication

/** The app-update check the welcome screen runs first: the backend's app versions against this build's (639). */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class UpdateInstructionTest {
    private val url = "https://store.example/app-elles"

    /** The check, as the welcome view model's graph builds it, against a backend that gives these versions. */
    private fun check(minVersion: Long, lastVersion: Long): WelcomeUpdateState {
        // Replaces the backend's configuration before each check, so each call sees only its own
        // versions.
        backend.store.appConfiguration = mapOf("minVersion" to minVersion, "lastVersion" to lastVersion, "url" to url)
        // A new use case and repository are built for each call.
        val check = UpdateInstructionUseCase(
            AppConfigurationRepositoryImpl(AppConfigurationServiceRemote(appGraph.unauthenticatedRetrofitService.get()), appGraph.preferencesStore.get())
        )
        return runBlocking { check.invoke(null) }.getOrThrow()
    }

    @Test
    fun aNewerMinimumVersionIsMandatoryANewerLastOneOptional() {
        // A minimum of 640 is above 639, so the update is mandatory even though lastVersion is
        // also 640.
        assertEquals(WelcomeUpdateState.MandatoryUpdate(url), check(minVersion = 640, lastVersion = 640))
        // The minimum of 600 is met, but 640 is newer than the build, so the update is only
        // optional.
        assertEquals(WelcomeUpdateState.OptionalUpdate(url), check(minVersion = 600, lastVersion = 640))
        assertEquals(WelcomeUpdateState.UpToDate, check(minVersion = 639, lastVersion = 639))
    }
}
