package app.scheduling

import androidx.security.crypto.EncryptedSharedPreferences
import app.config.SharedPrefsConfigurationStore
import app.config.service.AppConfigurationServiceRemote
import app.configuration.AppConfigurationRepositoryImpl
import app.network.RetrofitFactory
import app.testing.BackendGraph
import auth.AuthApi
import backend.BackendServer
import backend.BackendStore
import fr.sytabex.app_elles.ui.welcome.WelcomeUpdateState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app-update check the welcome screen runs first: the backend's app versions against this build's (639). */
@RunWith(RobolectricTestRunner::class)
class UpdateInstructionTest {
    private val graph = BackendGraph(RuntimeEnvironment.getApplication())
    private val store = SharedPrefsConfigurationStore(graph.encryptedSharedPreferences as EncryptedSharedPreferences, graph.moshi)
    private val url = "https://store.example/app-elles"
    private var server: BackendServer? = null

    @After
    fun tearDown() {
        server?.stop()
        graph.stop()
    }

    /** The check, as the welcome view model's graph builds it, against a backend that gives these versions. */
    private fun check(minVersion: Long, lastVersion: Long): WelcomeUpdateState {
        server?.stop()
        val app = mapOf("minVersion" to minVersion, "lastVersion" to lastVersion, "url" to url)
        val backend = BackendServer(BackendStore(BackendServer.loadCatalogue() + ("app" to app))).start().also { server = it }
        val api = RetrofitFactory.create(backend.baseUrl, graph.moshi, graph.createRetrofitBuilder().build()).create(AuthApi::class.java)
        val check = UpdateInstructionUseCase(AppConfigurationRepositoryImpl(AppConfigurationServiceRemote(api), store))
        return runBlocking { check.invoke(null) }.getOrThrow()
    }

    @Test
    fun aNewerMinimumVersionIsMandatoryANewerLastOneOptional() {
        assertEquals(WelcomeUpdateState.MandatoryUpdate(url), check(minVersion = 640, lastVersion = 640))
        assertEquals(WelcomeUpdateState.OptionalUpdate(url), check(minVersion = 600, lastVersion = 640))
        assertEquals(WelcomeUpdateState.UpToDate, check(minVersion = 639, lastVersion = 639))
    }
}
