package fr.sytabex.app_elles.ui.welcome

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.onboarding.OnboardingDestination
import app.scheduling.UpdateInstructionUseCase
import app.settings.FetchTermsApprovalInstructionUseCase
import app.settings.SettingsStore
import app.user.UserServiceApi
import app.welcome.FetchDataCollectionAgreementCoroutine
import dagger.hilt.android.lifecycle.HiltViewModel
import datacollection.ConsentUseCaseImpl
import datacollection.ToolsConfiguredUseCaseImpl
import fr.sytabex.app_elles.BuildConfig
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class WelcomeViewModel @Inject internal constructor(
    // Injected requirements
    internal val sessionService: ConsentUseCaseImpl,
    private val fetchTermsApprovalInstructionUseCase: FetchTermsApprovalInstructionUseCase,
    val remoteConfig: UpdateInstructionUseCase,
    val getFirstScreenInstructionUseCase: SettingsStore,
    internal val preferencesService: ToolsConfiguredUseCaseImpl,
    val userService: UserServiceApi
): ViewModel() {

    // Fetches the first screen to open and publishes it
    private fun fetchFirstScreenInstruction() {
        viewModelScope.launch {
            // On failure startDestination stays unchanged, so no navigation happens. The stack
            // trace is printed only in debug builds.
            getFirstScreenInstructionUseCase().onSuccess { destination ->
                startDestination.value = destination
            }.onFailure {
                if (BuildConfig.DEBUG) { it.printStackTrace() }
            }
        }
    }

    // Properties
    val loadingState = MutableStateFlow(false)
    val dialogEvents = MutableLiveData<WelcomeUpdateState>()
    val navigationEvents = MutableLiveData<WelcomeNavigation>()
    /**
     * Null until the first screen is known, and the activity ignores null.
     */
    val startDestination = MutableLiveData<OnboardingDestination?>(null)

    // Publishes the terms approval instruction; moves on to the first screen
    // when terms are accepted, not needed, or the instruction fails
    fun fetchTermsApprovalInstruction() {
        viewModelScope.launch {
            // Every successful instruction is published, including values the activity ignores.
            fetchTermsApprovalInstructionUseCase(null).fold(
                onSuccess = { instruction ->
                    navigationEvents.value = instruction
                    if (instruction == WelcomeNavigation.TermsAccepted || instruction == WelcomeNavigation.TermsNotNeeded) {
                        // Any other instruction waits for the user, while a failure goes straight
                        // to the first screen.
                        fetchFirstScreenInstruction()
                    }
                },
                onFailure = {
                    fetchFirstScreenInstruction()
                }
            )
        }
    }

    /**
     * Goes on from the update check: the data collection agreement, then the terms approval and
     * the first screen.
     */
    fun proceed() {
        viewModelScope.launch { FetchDataCollectionAgreementCoroutine(this@WelcomeViewModel)() }
    }

}
