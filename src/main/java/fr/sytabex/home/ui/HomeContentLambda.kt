package fr.sytabex.home.ui

import androidx.compose.runtime.Composable
import app.home.HomeScreen

/**
 * Each HomeScreen callback is a handler object bound to the activity. The argument names are
 * HomeScreen's own and do not always match the handler class that fills them.
 */
class HomeContentLambda(private val activity: HomeActivity) {

    @Composable
    fun invoke() {
        HomeScreen(
            emergencyNumberClick = EmergencyNumberClickHandler(activity),
            emergencyDeafNumberClick = EmergencyDeafNumberClickHandler(activity),
            navigateToProfile = NavigateToProfileAction(activity),
            navigateToContribute = NavigateToMapAction(activity),
            navigateToSupport = NavigateToSupportAction(activity),
            navigateToNews = NavigateToNewsAction(activity),
            navigateToEventsAndReports = NavigateToReportAction(activity),
            navigateToAssociativeCommunityOffer = NavigateToVideoAction(activity),
            openAdvertisement = AdvertisementClickHandler(activity),
            openOrganisationAdvertisement = OrganisationAdvertisementClickHandler(activity),
            navigateToNextChapter = NavigateToNextScreenAction(activity),
            navigateToHelp = NavigateToHelpAction(activity),
            onLiveAlertsClicked = OpenLiveAlertsHandler(activity),
            navigateToUserManual = NavigateToContactAction(activity),
            startAlert = StartAlertHandler(activity),
            openPermissions = OpenPermissionsAction(activity),
        )
    }
}
