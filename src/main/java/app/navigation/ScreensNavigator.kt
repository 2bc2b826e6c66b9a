/*
 * Declares one call per screen of the app, so callers ask for a screen by name and the
 * implementation decides how it opens. A few calls carry the screen's input: an email that may be
 * null, an advice id or an alert id.
 */
package app.navigation

/**
 * Opens the app's screens. [app.ui.ActivityNavigator] implements it over a context.
 */
interface ScreensNavigator {
    fun openOnBoarding()
    fun openHome()
    fun openWelcome()
    fun openSignUp(email: String?)
    fun openLogin(email: String?)
    fun openTriggers()
    fun openGalvoRa()
    fun openAlertTransmitter()
    fun openHelpLines()
    fun openProtectedUsers()
    fun openProtectors()
    fun openWristbandBonding()
    fun openAccessories()
    fun openWebLinks()
    fun openQuestions()
    fun openAdvices()
    fun openAdviceDetails(adviceID: Int)
    fun openSentAlerts()
    fun openReceivedAlerts()
    fun openAlertReceiver(alertID: Long)
    fun openProfessionalServices()
    fun openDataCollection()
    fun openAuthentication()
    fun openAccount()
    fun openLicenses()
    fun openSettings()
    fun openWidgets()
    fun openGallaVio()
    fun openSector()
}
