/*
 * Runs remoteConfig and routes its result: a failure goes straight on to the data-collection
 * agreement step, while a success is published to dialogEvents and continues to that step only
 * when the state is UpToDate.
 */
package fr.sytabex.app_elles.ui.welcome

import androidx.lifecycle.viewModelScope
import app.welcome.FetchDataCollectionAgreementCoroutine
import kotlinx.coroutines.launch

suspend fun WelcomeViewModel.fetchUpdateInstructionCoroutine() {
    remoteConfig
        .execute()
        .also { result: Result<WelcomeUpdateState> ->
            if (result.isFailure) {
                // Continue even if remote config fails
                viewModelScope.launch { FetchDataCollectionAgreementCoroutine(this@fetchUpdateInstructionCoroutine)() }
            } else {
                val updateState = result.getOrThrow()
                // Publish the update state (optional/mandatory/none)
                dialogEvents.value = updateState
                // For MandatoryUpdate or OptionalUpdate the agreement step is not launched here.
                if (updateState == WelcomeUpdateState.UpToDate) {
                    viewModelScope.launch { FetchDataCollectionAgreementCoroutine(this@fetchUpdateInstructionCoroutine)() }
                }
            }
        }
}
