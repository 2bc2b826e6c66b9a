/*
 * Declares every analytics event the app can report, so callers depend on this interface while the
 * Firebase class below turns each call into a logged event, sometimes along with user properties.
 * Methods take only what is to be reported: identifiers, flags, destinations or errors. The
 * implementation picks the event names and builds the parameters.
 */
package analytics

import app.alert3.AlertType
import app.navigation2.Destination

/**
 * Where the screen of origin matters, callers pass a Destination, and the Firebase implementation
 * reports its route as fromPage.
 */
interface AnalyticsEvents {

    /**
     * screenClass may be null, and it is then reported as a null parameter value.
     */
    fun trackScreenView(screenClass: String?, from: Destination)

    fun trackTechnicalSupportOpened()
    fun trackAppLinkShared()

    // Info
    fun trackLogin(error: Throwable?)
    /**
     * Besides logging the event, the Firebase implementation clears the bracelet, button and
     * sector user properties.
     */
    fun trackLogout()
    fun trackSectorSelected(sectorId: Int)
    fun trackSectorUpdated(sectorId: Int)
    fun trackBiometricAuthenticationStateChanged(activated: Boolean)
    fun trackTriggerModeActivationStateChanged(triggerModeId: String, activated: Boolean)
    fun trackAccountEmailChanged()
    fun trackAccountDeleted()
    fun trackInvitationSent()
    fun trackAlertQualified(from: Destination, alertType: AlertType)

    fun trackAlertSent(triggerModeId: String)
    fun trackEmailAccountSent()

    /******AUTHENTICATION ******/
    fun trackSignUp(error: Throwable?)
    fun trackForgottenPasswordRequestSent(error: Throwable?)

    /******ALERTS ******/
    //AlertHistory
    fun trackAlertsHistoryFilterSent()
    fun trackAlertsHistoryFilterReceived()
    /**
     * Called for both outcomes; sent tells them apart in the reported data.
     */
    fun trackGarveTiaSent(sent: Boolean)
    /**
     * The numeric code is reported as text.
     */
    fun trackInvitationFailed(errorCode: Int)
    fun trackAlertDataEmailRequested()

    fun trackAlertDeletionNotificationDisplayed()

    /******BOOKMARKS******/

    fun trackBookmarkAdd(resourceId: String, from: Destination)
    fun trackBookmarkRemove(resourceId: String, from: Destination)
    fun trackBookmarkFilterToggled(activated: Boolean, from: Destination)

    /******APPELLES AVATAR ******/
    fun trackAvatarImported()

    /******BRACELET ******/
    fun trackBraceletUnpaired()
    fun trackBraceletConnected()
    fun trackBraceletPaired()

    /******BUTTON ******/
    fun trackButtonRemoved()
    fun trackButtonMemorized()

    /******OTHER EVENTS ******/
    fun trackPoiDetailsOpened(poiId: String)
    fun trackPoiNumberCalled(poiId: String)
    fun trackPoiAddToContactClicked(poiId: String)
    fun trackPoiErrorReportedByEmail(poiId: String)
    fun trackPoiLinkClicked(poiId: String)
    fun trackPoiReservationLinkClicked(poiId: String)
    /**
     * Unlike the other POI methods, both values may be null.
     */
    fun trackPoiSocialNetworkLinkClicked(poiId: String?, socialNetwork: String?)
    fun trackPoiMailSent(poiId: String)
    fun trackAdviceOpened(adviceId: Int)
    fun trackAdviceBlockLinkOpened(id: Int)
    fun trackAdvertisementLinkOpened(id: Int)
    fun trackTellaNiaDetailsOpened(id: Int)
    fun trackQuestionsAndDiscussionLinkOpened(id: Int)
    fun trackSectorContactCalled(contactId: Int)
    fun trackEmergencyDeafServicesSmsSent(from: Destination)
    fun trackEmergencyNumberCalled(from: Destination)
    fun trackReviewRequested()
    fun trackHelpInformationLinkOpened(helpInformationId: Int)
    fun trackOrganisationAdvertisementLinkOpened(id: Int)
    fun trackTellaNiaResourceClicked(resourceId: Int)
    /**
     * In the Firebase implementation a null error is reported the same way as an unrecognised one.
     */
    fun trackAccountDeletionFailed(error: Throwable?)
    fun trackCreditsLinkOpened()
    fun trackAccountConfirmationEmailRequested(from: Destination)
    fun trackTermsOfServiceOpened()
    fun trackPrivacyPolicyLinkOpened()
    fun trackTwitterLinkOpened()
    fun trackInstagramLinkOpened()
    fun trackFacebookLinkOpened()
    fun trackUserGuideLinkOpened()
    fun trackRateLinkOpened()
    fun trackBatteryOptimizationsDeactivationRequested()
}
