package fr.sytabex.app_elles.ui.welcome

import analytics.FirebaseAnalyticsEvents
import androidx.lifecycle.viewModelScope
import androidx.security.crypto.EncryptedSharedPreferences
import app.config.SharedPrefsConfigurationStore
import app.config.service.AppConfigurationServiceRemote
import app.configuration.AppConfigurationRepositoryImpl
import app.datacollection.DataCollectionSettingsRepositoryImpl
import app.onboarding.IsOnBoardingNeededUseCaseImpl
import app.onboarding.OnboardingDestination
import app.permission.Permissions
import app.scheduling.FirstScreenInstructionUseCase
import app.scheduling.TermsApprovalInstructionUseCase
import app.scheduling.UpdateInstructionUseCase
import app.testing.recorder
import app.user2.ValidateStoredUserUseCase
import app.welcome.OnTermsApprovedCoroutine
import app.wrapper.AppWrapper
import datacollection.ConsentSyncUseCaseImpl
import datacollection.ConsentUseCase
import datacollection.ConsentUseCaseImpl
import datacollection.SaveSettingsUseCaseImpl
import datacollection.ToolsConfiguredUseCaseImpl
import fr.sytabex.onboarding.OnboardingTestGraph
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeChainTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = OnboardingTestGraph(application)
    private val backend = graph.backend

    @After
    fun tearDown() = graph.stop()

    /** Crash reporting (Crashlytics) is an outside service: its calls are recorded. */
    private val crashReporting = mutableListOf<String>()

    /** The stored-user check's SDK part (a valid alert-gateway token) is not in the build: it passes. */
    private val storedUserValid = object : ValidateStoredUserUseCase {
        override suspend fun invoke(params: Unit?): Result<Unit> = Result.success(Unit)
    }

    /** The welcome view model built as AppViewModelFactory builds it. */
    private fun welcomeViewModel(): WelcomeViewModel {
        val settings = DataCollectionSettingsRepositoryImpl(backend.session)
        val users = backend.createRequestTimeService()
        val configurationStore = SharedPrefsConfigurationStore(backend.encryptedSharedPreferences as EncryptedSharedPreferences, backend.moshi)
        return WelcomeViewModel(
            ConsentUseCaseImpl(settings, SaveSettingsUseCaseImpl(settings, ConsentSyncUseCaseImpl(
                backend.analyticsService as FirebaseAnalyticsEvents, recorder(crashReporting), settings,
            ))),
            TermsApprovalInstructionUseCase(users),
            UpdateInstructionUseCase(AppConfigurationRepositoryImpl(
                AppConfigurationServiceRemote(backend.unauthenticatedRetrofitService), configurationStore,
            )),
            FirstScreenInstructionUseCase(IsOnBoardingNeededUseCaseImpl(AppWrapper(application), storedUserValid)),
            ToolsConfiguredUseCaseImpl(settings),
            backend.userService,
        )
    }

    /** What WelcomeActivity starts once created. */
    private fun start(model: WelcomeViewModel) {
        model.viewModelScope.launch { model.fetchUpdateInstructionCoroutine() }
    }

    @Test
    fun newTermsWaitForTheUserThenTheHomeOpens() {
        val user = runBlocking {
            backend.signUp("lea@example.org")
            backend.logIn("lea@example.org")
        }
        val store = backend.backend.store
        store.account(store.authenticate(backend.session.apiToken), user.id).latestTermsApproved = false
        shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())
        welcomeViewModel().sessionService.execute(ConsentUseCase.Params(consent = false))

        val model = welcomeViewModel()
        start(model)
        graph.runUntil { model.navigationEvents.value != null }
        assertEquals(WelcomeNavigation.ShowNextStep, model.navigationEvents.value)
        assertNull(model.startDestination.value)

        // The terms dialog's accept button, as WelcomeActivity.onTermsAccepted runs it.
        model.viewModelScope.launch { OnTermsApprovedCoroutine(model)() }
        graph.runUntil { model.startDestination.value != null }
        assertEquals(WelcomeNavigation.TermsNotNeeded, model.navigationEvents.value)
        assertEquals(OnboardingDestination.HOME, model.startDestination.value)
        assertTrue(store.account(store.authenticate(backend.session.apiToken), user.id).latestTermsApproved == true)
    }
}
