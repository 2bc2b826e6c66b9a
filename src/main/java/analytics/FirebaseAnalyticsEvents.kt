/*
 * Implements the analytics interface on Firebase Analytics: each track method turns its arguments
 * into an event name plus a Bundle of string parameters and hands them to the client through the
 * private logEvent helpers. Booleans and numeric ids are converted with toString before they reach
 * parametersBundleOf, which stores every value with putString, so all parameters arrive as text.
 * Some methods also set user properties: bracelet and button state, which logout and account
 * deletion clear, and the sector id, which updateSectorIdProperty writes. Login, sign-up and
 * password-reset outcomes go through errorParameterFor, which maps a null error to success and any
 * Throwable to an error type chosen by the caller's when.
 */
package analytics

import android.os.Bundle
import app.alert3.AlertType
import app.navigation2.Destination
import com.google.firebase.analytics.FirebaseAnalytics
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

/**
 * Holds no state beyond the injected client, so every event and user property from any call
 * reaches that one instance.
 */
class FirebaseAnalyticsEvents(
    private val analytics: FirebaseAnalytics
) : AnalyticsEvents {
    /** The analytics client, whose collection the data-collection consent turns on or off. */
    val firebaseAnalytics: FirebaseAnalytics get() = analytics

    /**
     * Reports the route of the originating destination as fromPage; the confirmation coroutine,
     * for example, passes the protective-contact destination.
     */
    override fun trackAccountConfirmationEmailRequested(from: Destination) {
        logEvent(
            eventName = "accountConfirmationEmailRequested",
            parametersBundleOf(
                "fromPage" to from.route
            )
        )
    }

    /**
     * The toggle state is sent as the text "true" or "false", because parametersBundleOf only
     * takes strings.
     */
    override fun trackBookmarkFilterToggled(activated: Boolean, from: Destination) {
        logEvent(
            eventName = "filterToggleBookmarks",
            parametersBundleOf(
                "activated" to activated.toString(),
                "fromPage" to from.route
            )
        )
    }

    /**
     * Sends errorType and success together, and a null error gives noError and "true". No
     * InvalidCredentials branch is listed here, so that error is reported as network, like any
     * other unlisted Throwable.
     */
    override fun trackForgottenPasswordRequestSent(error: Throwable?) {
        val errorParam = errorParameterFor(error) {
            when (it) {
                is AppEllesDomainErrors.WebServiceMaintenance -> "serviceTemporarilyUnavailable"
                is AppEllesDomainErrors.WebServiceError -> "serviceError"
                is AppEllesDomainErrors.WebServiceUnreachable -> "serviceUnavailable"
                else -> "network"
            }
        }
        logEvent(
            eventName = "forgottenPasswordRequestSent",
            parametersBundleOf(
                "errorType" to errorParam.errorType,
                "success" to errorParam.success
            )
        )
    }

    /**
     * Uses screen_view with screen_name and screen_class, the names the library uses for its own
     * screen-view event. screen_name comes from the destination's route.
     */
    override fun trackScreenView(screenClass: String?, from: Destination) {
        logEvent(
            eventName = "screen_view",
            parametersBundleOf(
                "screen_name" to from.route,
                "screen_class" to screenClass
            )
        )
    }

    /**
     * resourceId is passed through unchanged; fromPage is the route of the screen where the
     * bookmark was added.
     */
    override fun trackBookmarkAdd(resourceId: String, from: Destination) {
        logEvent(
            eventName = "bookmarkAdd",
            parametersBundleOf(
                "resourceId" to resourceId,
                "fromPage" to from.route
            )
        )
    }

    /**
     * Mirrors trackBookmarkAdd under a different event name, so additions and removals share the
     * resourceId and fromPage keys.
     */
    override fun trackBookmarkRemove(resourceId: String, from: Destination) {
        logEvent(
            eventName = "bookmarkRemove",
            parametersBundleOf(
                "resourceId" to resourceId,
                "fromPage" to from.route
            )
        )
    }

    override fun trackInvitationSent() {
        logEvent(eventName = "invitationSent")
    }

    /**
     * qualificationId is the alert type's code turned into text, not the type's name, so the
     * reported value follows that code.
     */
    override fun trackAlertQualified(from: Destination, alertType: AlertType) {
        logEvent(
            eventName = "alertQualified",
            parametersBundleOf(
                "qualificationId" to alertType.code.toString(),
                "fromPage" to from.route
            )
        )
    }

    /**
     * The trigger mode id goes under alertTriggerMode, the same key that
     * trackTriggerModeActivationStateChanged uses.
     */
    override fun trackAlertSent(triggerModeId: String) {
        logEvent(
            eventName = "alertSent",
            parametersBundleOf(
                "alertTriggerMode" to triggerModeId
            )
        )
    }

    override fun trackAlertsHistoryFilterSent() {
        logEvent(eventName = "alertsHistoryFilterSent")
    }

    override fun trackAlertsHistoryFilterReceived() {
        logEvent(eventName = "alertsHistoryFilterReceived")
    }

    override fun trackAlertDataEmailRequested() {
        logEvent(eventName = "alertDataEmailRequested")
    }

    override fun trackAlertDeletionNotificationDisplayed() {
        logEvent(eventName = "alertDeletionNotificationDisplayed")
    }

    override fun trackGarveTiaSent(sent: Boolean) {
        // The event is named "garveTiaOffered" and is logged whether or not the invitation
        // was sent; only the parameter tells the two apart.
        logEvent(
            eventName = "garveTiaOffered",
            parametersBundleOf(
                "garveTiaSent" to sent.toString()
            )
        )
    }

    /**
     * The code becomes text; for example, 3 is sent as "3".
     */
    override fun trackInvitationFailed(errorCode: Int) {
        logEvent(
            eventName = "invitationFailed",
            parametersBundleOf("errorCode" to errorCode.toString())
        )
    }

    override fun trackAvatarImported() {
        logEvent(eventName = "avatarImported")
    }

    /**
     * Passing null to setUserProperty removes braceletMemorized, which undoes the value set by
     * trackBraceletConnected or trackBraceletPaired.
     */
    override fun trackBraceletUnpaired() {
        analytics.setUserProperty("braceletMemorized", null)
        logEvent(eventName = "braceletUnpaired")
    }

    /**
     * Connecting and pairing both set braceletMemorized to the same fixed value, so the property
     * only records that a bracelet is remembered. It is set before the event is logged.
     */
    override fun trackBraceletConnected() {
        analytics.setUserProperty("braceletMemorized", "App-Elles")
        logEvent(eventName = "braceletConnected")
    }

    override fun trackBraceletPaired() {
        analytics.setUserProperty("braceletMemorized", "App-Elles")
        logEvent(eventName = "braceletPaired")
    }

    /**
     * Clears buttonMemorized, which trackButtonMemorized sets to a fixed value.
     */
    override fun trackButtonRemoved() {
        analytics.setUserProperty("buttonMemorized", null)
        logEvent(eventName = "buttonRemoved")
    }

    override fun trackButtonMemorized() {
        analytics.setUserProperty("buttonMemorized", "APPELLES_BTN_1")
        logEvent(eventName = "buttonMemorized")
    }

    /**
     * Each single-id POI method from here on puts the id under the poiId key and differs only in
     * its event name.
     */
    override fun trackPoiDetailsOpened(poiId: String) {
        logEvent(
            eventName = "poiDetailsOpened",
            parametersBundleOf(("poiId") to poiId)
        )
    }

    override fun trackPoiNumberCalled(poiId: String) {
        logEvent(
            eventName = "poiNumberCalled",
            parametersBundleOf(("poiId") to poiId)
        )
    }

    override fun trackPoiErrorReportedByEmail(poiId: String) {
        logEvent(
            eventName = "poiErrorReportedByEmail",
            parametersBundleOf(("poiId") to poiId)
        )
    }

    override fun trackPoiMailSent(poiId: String) {
        logEvent(
            eventName = "poiMailSent",
            parametersBundleOf(("poiId") to poiId)
        )
    }

    override fun trackPoiAddToContactClicked(poiId: String) {
        logEvent(
            eventName = "poiAddToContactClicked",
            parametersBundleOf(("poiId") to poiId)
        )
    }

    override fun trackPoiReservationLinkClicked(poiId: String) {
        logEvent(
            eventName = "poiReservationLinkClicked",
            parametersBundleOf(("poiId") to poiId)
        )
    }

    override fun trackPoiLinkClicked(poiId: String) {
        logEvent(
            eventName = "poiLinkClicked",
            parametersBundleOf(("poiId") to poiId)
        )
    }

    /**
     * Both values may be null; parametersBundleOf keeps such keys with a null value instead of
     * dropping them.
     */
    override fun trackPoiSocialNetworkLinkClicked(poiId: String?, socialNetwork: String?) {
        logEvent(
            eventName = "poiSocialNetworkLinkClicked",
            parametersBundleOf(
                ("poiId") to poiId,
                "socialNetwork" to socialNetwork
            )
        )
    }

    /**
     * The id is sent as text under tellaNiaId; trackTellaNiaResourceClicked uses a separate key
     * for resource ids.
     */
    override fun trackTellaNiaDetailsOpened(id: Int) {
        logEvent(
            eventName = "tellaNiaDetailsOpened",
            parametersBundleOf(
                "tellaNiaId" to id.toString()
            )
        )
    }

    /**
     * The event name puts link first, unlike the method name. The string is what appears in the
     * reports, so renaming the method leaves the data unchanged.
     */
    override fun trackQuestionsAndDiscussionLinkOpened(id: Int) {
        logEvent(
            eventName = "linkQuestionsAndDiscussionOpened",
            parametersBundleOf(
                "questionsAndDiscussionId" to id.toString()
            )
        )
    }

    /**
     * The contact id is reported as text, so 5 is sent as "5".
     */
    override fun trackSectorContactCalled(contactId: Int) {
        logEvent(
            eventName = "sectorContactCalled",
            parametersBundleOf(
                "contactId" to contactId.toString()
            )
        )
    }

    override fun trackEmailAccountSent() {
        logEvent(eventName = "emailAccountSent")
    }

    /**
     * Like the deaf-services SMS event, it reports only the route it was triggered from.
     */
    override fun trackEmergencyNumberCalled(from: Destination) {
        logEvent(
            eventName = "emergencyNumberCalled",
            parametersBundleOf(
                "fromPage" to from.route
            )
        )
    }

    override fun trackEmergencyDeafServicesSmsSent(from: Destination) {
        logEvent(
            eventName = "emergencyDeafServicesSMSSent",
            parametersBundleOf(
                "fromPage" to from.route
            )
        )
    }

    override fun trackAdviceBlockLinkOpened(id: Int) {
        logEvent(
            eventName = "adviceBlockLinkOpened",
            parametersBundleOf("adviceBlockId" to id.toString())
        )
    }

    override fun trackAdviceOpened(adviceId: Int) {
        logEvent(
            eventName = "adviceOpened",
            parametersBundleOf(
                "adviceId" to adviceId.toString()
            )
        )
    }

    /**
     * As with the other link events, the reported name starts with link, and its id goes under a
     * key specific to the event.
     */
    override fun trackHelpInformationLinkOpened(helpInformationId: Int) {
        logEvent(
            eventName = "linkHelpInformationOpened",
            parametersBundleOf("helpInformationId" to helpInformationId.toString())
        )
    }

    override fun trackAdvertisementLinkOpened(id: Int) {
        logEvent(
            eventName = "linkAdvertisementOpened",
            parametersBundleOf("advertisementId" to id.toString())
        )
    }

    override fun trackOrganisationAdvertisementLinkOpened(id: Int) {
        logEvent(
            eventName = "linkOrganisationAdvertisementOpened",
            parametersBundleOf("organisationAdvertisementId" to id.toString())
        )
    }

    override fun trackTellaNiaResourceClicked(resourceId: Int) {
        logEvent(
            eventName = "tellaNiaResourceClicked",
            parametersBundleOf("tellaNiaResourceId" to resourceId.toString())
        )
    }

    /**
     * Only InvalidCredentials gets its own type. Any other error, a null error included, is
     * reported as network, and no success parameter is sent.
     */
    override fun trackAccountDeletionFailed(error: Throwable?) {
        val errorType = when (error) {
            is AppEllesDomainErrors.InvalidCredentials -> "invalidCredentials"
            else -> "network"
        }
        logEvent(
            eventName = "accountDeletionFailed",
            parametersBundleOf("errorType" to errorType)
        )
    }

    /*
     * AUTHENTICATION
     */

    override fun trackSignUp(error: Throwable?) {
        // EmailAlreadyExists is reported with the same invalidCredentials type as
        // InvalidCredentials, so the reported data cannot tell the two apart.
        val errorParam = errorParameterFor(error) {
            when (it) {
                is AppEllesDomainErrors.EmailAlreadyExists,
                is AppEllesDomainErrors.InvalidCredentials -> "invalidCredentials"
                is AppEllesDomainErrors.WebServiceMaintenance -> "serviceTemporarilyUnavailable"
                is AppEllesDomainErrors.WebServiceError -> "serviceError"
                is AppEllesDomainErrors.WebServiceUnreachable -> "serviceUnavailable"
                else -> "network"
            }
        }
        // The event name comes from the library's SIGN_UP constant rather than a string literal.
        logEvent(
            eventName = FirebaseAnalytics.Event.SIGN_UP,
            parametersBundleOf(
                "errorType" to errorParam.errorType,
                "success" to errorParam.success
            )
        )
    }

    override fun trackLogin(error: Throwable?) {
        // The when takes the first matching branch, so the order only matters if one of these
        // error types extends another. Any error not listed becomes network.
        val errorParam = errorParameterFor(error) {
            when (it) {
                is AppEllesDomainErrors.WebServiceMaintenance -> "serviceTemporarilyUnavailable"
                is AppEllesDomainErrors.WebServiceError -> "serviceError"
                is AppEllesDomainErrors.WebServiceUnreachable -> "serviceUnavailable"
                is AppEllesDomainErrors.InvalidCredentials -> "invalidCredentials"
                else -> "network"
            }
        }
        logEvent(
            eventName = "login",
            parametersBundleOf(
                "errorType" to errorParam.errorType,
                "success" to errorParam.success
            )
        )
    }

    /**
     * Logs the event first, then removes both device properties. It resets the sector through
     * updateSectorIdProperty(null), which writes an empty string instead of removing the property.
     */
    override fun trackLogout() {
        logEvent(eventName = "logout")
        analytics.setUserProperty("braceletMemorized", null)
        analytics.setUserProperty("buttonMemorized", null)
        updateSectorIdProperty(null)
    }

    /*
     * USER
     */

    override fun trackAccountDeleted() {
        // Clears the same three user properties as trackLogout, also after the event is logged.
        logEvent(eventName = "accountDeleted")
        analytics.setUserProperty("braceletMemorized", null)
        analytics.setUserProperty("buttonMemorized", null)
        updateSectorIdProperty(null)
    }

    override fun trackAccountEmailChanged() {
        logEvent(eventName = "accountEmailChanged")
    }

    override fun trackSectorSelected(sectorId: Int) {
        // The sector property is updated before the event is logged; for sectorId 12, both the
        // property and the sectorId parameter are "12".
        updateSectorIdProperty(sectorId)
        logEvent(
            eventName = "sectorSelected",
            parametersBundleOf("sectorId" to sectorId.toString())
        )
    }

    /**
     * Same property update as trackSectorSelected; only the event name differs.
     */
    override fun trackSectorUpdated(sectorId: Int) {
        updateSectorIdProperty(sectorId)
        logEvent(
            eventName = "sectorUpdated",
            parametersBundleOf("sectorId" to sectorId.toString())
        )
    }

    /**
     * Sends the trigger mode id and its new state together, so a deactivation gives activated
     * "false".
     */
    override fun trackTriggerModeActivationStateChanged(triggerModeId: String, activated: Boolean) {
        logEvent(
            eventName = "triggerModeActivationStateChanged",
            parametersBundleOf(
                "alertTriggerMode" to triggerModeId,
                "activated" to activated.toString()
            )
        )
    }

    override fun trackBiometricAuthenticationStateChanged(activated: Boolean) {
        logEvent(
            eventName = "biometricAuthenticationStateChanged",
            parametersBundleOf(
                "activated" to activated.toString()
            )
        )
    }

    override fun trackReviewRequested() {
        logEvent(eventName = "reviewRequested")
    }

    /*
     * INFORMATION
     */

    override fun trackTechnicalSupportOpened() {
        // The event name is technicalSupport, with no Opened suffix, unlike most of the link
        // events below.
        logEvent(eventName = "technicalSupport")
    }

    override fun trackTermsOfServiceOpened() {
        logEvent(eventName = "linkTermsOfServiceOpened")
    }

    override fun trackTwitterLinkOpened() {
        logEvent(eventName = "linkTwitterOpened")
    }

    override fun trackInstagramLinkOpened() {
        logEvent(eventName = "linkInstagramOpened")
    }

    override fun trackFacebookLinkOpened() {
        logEvent(eventName = "linkFacebookOpened")
    }

    override fun trackUserGuideLinkOpened() {
        logEvent(eventName = "linkUserGuideOpened")
    }

    override fun trackRateLinkOpened() {
        logEvent(eventName = "linkRateOpened")
    }

    override fun trackCreditsLinkOpened() {
        logEvent(eventName = "linkCreditsOpened")
    }

    override fun trackPrivacyPolicyLinkOpened() {
        logEvent(eventName = "linkPrivacyPolicyOpened")
    }

    override fun trackAppLinkShared() {
        logEvent(eventName = "appLinkShared")
    }

    /**
     * The reported name starts with request, which reverses the word order of the method name.
     */
    override fun trackBatteryOptimizationsDeactivationRequested() {
        logEvent(eventName = "requestBatteryOptimizationsDeactivation")
    }

    /*
     * HELPERS
     */

    private fun logEvent(eventName: String) {
        // Sends an empty Bundle rather than null, so events with no parameters use the same
        // two-argument call.
        logEvent(eventName, Bundle())
    }

    private fun logEvent(eventName: String, parameters: Bundle) {
        // Every track method ends here; this is the only place an event reaches the client.
        analytics.logEvent(eventName, parameters)
    }

    /**
     * Every value is stored with putString, so callers must convert numbers and booleans first. A
     * null value is kept under its key, and if a key repeats, the last pair's value wins.
     */
    private fun parametersBundleOf(vararg pairs: Pair<String, String?>): Bundle {
        val bundle = Bundle()
        for ((key, value) in pairs) {
            bundle.putString(key, value)
        }
        return bundle
    }

    private fun updateSectorIdProperty(sectorId: Int?) {
        // A null id becomes an empty string, so setUserProperty is never given null for sector_id;
        // an id of 7 becomes "7".
        val propertyValue = sectorId?.toString() ?: ""
        analytics.setUserProperty("sector_id", propertyValue)
    }

    // Maps a failure to its reported error type; no error means success.
    private inline fun errorParameterFor(error: Throwable?, errorTypeOf: (Throwable) -> String): ErrorParameter {
        val code: String
        val success: Boolean
        // errorTypeOf runs only for a non-null error, and because the function is inline, the
        // caller's when is expanded here.
        if (error != null) {
            code = errorTypeOf(error)
            success = false
        } else {
            code = "noError"
            success = true
        }
        // success is turned into text, so a WebServiceError gives ErrorParameter("serviceError",
        // "false") and a null error gives ("noError", "true").
        return ErrorParameter(code, success.toString())
    }

    /**
     * Both fields are strings, so callers drop them straight into parametersBundleOf.
     */
    private data class ErrorParameter(@JvmField val errorType: String, @JvmField val success: String)
}
