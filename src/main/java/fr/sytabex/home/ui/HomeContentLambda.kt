/*
 * Builds the home screen by handing HomeScreen one handler object per callback, each built around
 * the same HomeActivity, so every tap is routed back to that activity. A fresh set of handlers is
 * created on every call of invoke.
 */
package fr.sytabex.home.ui

import androidx.compose.runtime.Composable
import app.home.HomeScreen

/**
 * Each HomeScreen callback is a handler object bound to the activity.
 */
class HomeContentLambda(private val activity: HomeActivity) {

    @Composable
    fun invoke() {
        // Nothing is remembered here, so each recomposition passes newly constructed handler
        // instances.
        HomeScreen(
            onEmergencyNumberClick = EmergencyNumberClickHandler(activity),
            onEmergencyDeafNumberClick = EmergencyDeafNumberClickHandler(activity),
            onHelplinesClick = NavigateToProfileAction(activity),
            onGallaVioClick = NavigateToMapAction(activity),
            onWebLinksClick = NavigateToSupportAction(activity),
            onQuestionsAndDiscussionsClick = NavigateToNewsAction(activity),
            onProfessionalServicesClick = NavigateToReportAction(activity),
            onAdvicesClick = NavigateToVideoAction(activity),
            onAdvertisementClick = AdvertisementClickHandler(activity),
            onOrganisationAdvertisementClick = OrganisationAdvertisementClickHandler(activity),
            onSectorClick = NavigateToNextScreenAction(activity),
            onSettingsClick = NavigateToHelpAction(activity),
            onAlertsBellClick = OpenLiveAlertsHandler(activity),
            onGuardiansClick = NavigateToContactAction(activity),
            onStartAlert = StartAlertHandler(activity),
            onOpenPermissions = OpenPermissionsAction(activity),
        )
    }
}
