package app.signup.screen

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import fr.sytabex.onboarding.signup.SignUpViewModel

/**
 * Suspends until the flow completes; cancelling the caller's scope stops the checks.
 */
@OptIn(FlowPreview::class)
internal suspend fun SignUpViewModelInitCoroutine(vm: SignUpViewModel) {
    // Re-checks the form data each time the transformed form state flow emits.
    vm.signUpDataState.debounce(300L).distinctUntilChanged()
        .collect { state ->
            vm.checkSignUpData(state)
        }
}
