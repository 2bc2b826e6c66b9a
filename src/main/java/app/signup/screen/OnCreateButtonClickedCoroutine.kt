/*
 * Submits the view model's current sign-up form value, handing the success and error callbacks to
 * submitSignUp.
 */
package app.signup.screen

import fr.sytabex.onboarding.signup.SignUpViewModel

internal suspend fun OnCreateButtonClickedCoroutine(
    vm: SignUpViewModel,
    onSuccess: () -> Unit,
    onError: (Throwable) -> Unit,
) {
    vm.submitSignUp(vm.signUpDataState.value, onSuccess, onError)
}
