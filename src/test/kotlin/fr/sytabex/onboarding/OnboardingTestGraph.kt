package fr.sytabex.onboarding

import android.app.Application
import android.os.Looper
import app.alert.AuthContract
import app.auth.AuthRepositoryImpl
import app.navigation.OnboardingScreen
import app.onboarding.GetNextOnboardingScreenUseCase
import app.onboarding.GetNextOnboardingScreenUseCaseImpl
import app.sector.SectorServiceRemote
import app.sectors.OnSectorSelectedUseCaseImpl
import app.sectors.RequestSectorByLocationUseCaseImpl
import app.testing.BackendGraph
import app.testing.waitFor
import app.user2.LoginUseCaseImpl
import app.user2.UserAccountCreationUseCaseImpl
import app.wrapper.AppWrapper
import data.sectors.CountriesRepository
import fr.sytabex.sectors.ui.SectorSelectorViewModel
import kotlinx.coroutines.runBlocking
import location2.AndroidLocationService
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Test helper: the onboarding's view-model dependencies built as AppViewModelFactory builds them,
 * on the backend part's [BackendGraph]. The alert SDK's login (AuthContract) is not in the build:
 * [sdkLogin] stands for the SDK accepting the account's credentials. A test rule: the backend replacement stops after the test.
 */
class OnboardingTestGraph(val application: Application) : ExternalResource() {
    val backend = BackendGraph(application)

    private val sdkLogin = object : AuthContract {
        override suspend fun invoke(params: AuthContract.Params?): Result<Unit> = Result.success(Unit)
    }

    fun logInUseCase() = LoginUseCaseImpl(
        backend.analyticsService, AuthRepositoryImpl(), sdkLogin, backend.createSectorsRepository(),
        backend.createRequestTimeService(), backend.userService,
    )

    private fun onSectorSelected() =
        OnSectorSelectedUseCaseImpl(backend.analyticsService, backend.createSectorsRepository(), backend.createRequestTimeService())

    fun signUpUseCase() = UserAccountCreationUseCaseImpl(
        onSectorSelected(),
        RequestSectorByLocationUseCaseImpl(AndroidLocationService(application, AppWrapper(application)), backend.createSectorsService()),
        logInUseCase(), backend.userService, backend.analyticsService,
    )

    fun sectorSelectorViewModel() = SectorSelectorViewModel(
        CountriesRepository(SectorServiceRemote(backend.authenticatedRetrofitService)),
        onSectorSelected(), backend.createSectorsService(), backend.createRequestTimeService(),
    )

    /** The screen the onboarding opens after [current], as OnBoardingViewModel asks for it. */
    fun nextScreen(current: OnboardingScreen?): Result<OnboardingScreen> = runBlocking {
        GetNextOnboardingScreenUseCaseImpl(AppWrapper(application), backend.createSectorsService(), backend.createRequestTimeService())
            .execute(GetNextOnboardingScreenUseCase.Params(current))
    }

    /** Runs the main looper (view models' coroutines, their debounces) until [done]. */
    fun runUntil(done: () -> Boolean) = waitFor({ shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }, done)

    override fun after() = backend.stop()
}
