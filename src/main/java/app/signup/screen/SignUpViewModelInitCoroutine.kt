package app.signup.screen

import Gd.e_2
import Gd.n_2
import fr.sytabex.onboarding.signup.SignUpViewModel

/**
 * Suspends until the flow completes; cancelling the caller's scope stops the checks.
 */
internal suspend fun SignUpViewModelInitCoroutine(vm: SignUpViewModel) {
    // Re-checks the form data each time the transformed form state flow emits.
    e_2.i(n_2(e_2.h(vm.signUpDataState, 300L)))
        .collect { state ->
            vm.checkSignUpData(state)
        }
}
