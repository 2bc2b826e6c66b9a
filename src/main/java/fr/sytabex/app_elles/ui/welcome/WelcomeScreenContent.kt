/*
 * Renders WelcomeScreen from the activity's WelcomeViewModel and feeds it loadingState as Compose
 * state. Accepting data collection records consent through sessionService and then requests the
 * terms-approval instruction. Customizing opens the data-collection screen through the activity's
 * navigator.
 */
package fr.sytabex.app_elles.ui.welcome

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import app.welcome.WelcomeScreen
import datacollection.ConsentUseCase

/** Welcome screen content bound to its [WelcomeActivity]. */
class WelcomeScreenContent(private val activity: WelcomeActivity) {
    @Composable
    operator fun invoke() {
        val viewModel: WelcomeViewModel = activity.viewModel

        WelcomeScreen(
            showDataCollectionBottomSheet = viewModel.loadingState.collectAsState(),
            onConsentToDataCollection = {
                // consent data collection
                viewModel.sessionService.execute(ConsentUseCase.Params())
                viewModel.fetchTermsApprovalInstruction()
            },
            onCustomizeDataCollection = {
                activity.screensNavigator.openDataCollection()
            }
        )
    }



}
