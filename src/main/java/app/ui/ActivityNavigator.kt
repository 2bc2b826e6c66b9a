/*
 * Implements ScreensNavigator by starting one activity per method from the wrapped context. Most
 * methods build an explicit Intent and start it directly. Onboarding, contacts and alert-history
 * screens go through launcher helpers on their activities instead, passing a mode, a contact type
 * or a tab. A few methods add extras or task flags. No method keeps any state beyond the context,
 * and every method returns nothing.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import app.alerts.AlertsFilter
import app.navigation.ScreensNavigator
import app.navigation.OnboardingScreen as AuthMode
import fr.sytabex.account.ui.AccountActivity
import fr.sytabex.alerts.ui.AlertsHistoryActivity
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterActivity
import fr.sytabex.app_elles.ui.welcome.WelcomeActivity
import fr.sytabex.appelles.beacon.ui.GalvoRaActivity
import fr.sytabex.appelles.wristband.ui.WristbandBondingActivity
import fr.sytabex.contacts.ui.ContactsActivity
import fr.sytabex.home.ui.HomeActivity
import fr.sytabex.map.ui.GallaVioActivity
import fr.sytabex.onboarding.OnBoardingActivity
import fr.sytabex.professionalservices.ProfessionalServicesActivity
import fr.sytabex.sectorresources.ui.advices.details.AdviceDetailsActivity
import fr.sytabex.sectorresources.ui.advices.list.AdvicesActivity
import fr.sytabex.sectorresources.ui.helplines.HelpLinesActivity
import fr.sytabex.sectorresources.ui.questionsanddiscussion.QuestionsAndDiscussionActivity
import fr.sytabex.sectorresources.ui.weblinks.WebLinksActivity
import fr.sytabex.sectors.ui.SectorActivity
import fr.sytabex.settings.ui.SettingsActivity
import fr.sytabex.settings.ui.accessories.AccessoriesActivity
import fr.sytabex.settings.ui.licenses.LicensesActivity
import fr.sytabex.settings.ui.privacy.authentication.AuthenticationActivity
import fr.sytabex.settings.ui.privacy.datacollection.DataCollectionActivity
import fr.sytabex.settings.ui.triggers.TriggersActivity
import fr.sytabex.settings.ui.widgets.WidgetsPresentationActivity

internal class ActivityNavigator(context: ContextWrapper) : ScreensNavigator {
    /**
     * The ContextWrapper is stored typed as Context. It may or may not be an Activity, which
     * openAlertTransmitter checks each time it is called.
     */
    private val context: Context = context

    override fun openOnBoarding() {
        val i = Intent(context, OnBoardingActivity::class.java)
        context.startActivity(i)
    }

    override fun openHome() {
        val i = Intent(context, HomeActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the target task before home
        // starts, so back does not return to the screens opened before it.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(i)
    }

    override fun openWelcome() {
        val i = Intent(context, WelcomeActivity::class.java)
        context.startActivity(i)
    }

    override fun openSignUp(email: String?) {
        // Sign-up and login share one onboarding activity and differ only in the AuthMode passed.
        // The email may be null.
        OnBoardingActivity.IntentHelper.startActivity(context, AuthMode.SIGNUP, email)
    }

    override fun openLogin(email: String?) {
        OnBoardingActivity.IntentHelper.startActivity(context, AuthMode.LOGIN, email)
    }

    override fun openTriggers() {
        val i = Intent(context, TriggersActivity::class.java)
        context.startActivity(i)
    }

    override fun openGalvoRa() {
        val i = Intent(context, GalvoRaActivity::class.java)
        context.startActivity(i)
    }

    override fun openAlertTransmitter() {
        val i = Intent(context, AlertTransmitterActivity::class.java)
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        // REORDER_TO_FRONT brings a transmitter that is already running to the front instead of
        // stacking a second copy.
        if (context !is Activity) {
            i.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(i)
        (context as? Activity)?.overridePendingTransition(R.anim.sytabex_alert_press_to_record_show_menu, R.anim.sytabex_alert_press_to_record_show_activity_entry)
    }

    override fun openHelpLines() {
        val i = Intent(context, HelpLinesActivity::class.java)
        context.startActivity(i)
    }

    override fun openProtectedUsers() {
        // Protected users and protectors both open ContactsActivity; the two methods differ only
        // in the ContactsType passed to its launcher.
        val i = ContactsActivity.Launcher.ContactsType.ProtectedUsers
        ContactsActivity.Launcher.start(context, i)
    }

    override fun openProtectors() {
        val i = ContactsActivity.Launcher.ContactsType.Protectors
        ContactsActivity.Launcher.start(context, i)
    }

    override fun openWristbandBonding() {
        val i = Intent(context, WristbandBondingActivity::class.java)
        context.startActivity(i)
    }

    override fun openAccessories() {
        val i = Intent(context, AccessoriesActivity::class.java)
        context.startActivity(i)
    }

    override fun openWebLinks() {
        val i = Intent(context, WebLinksActivity::class.java)
        context.startActivity(i)
    }

    override fun openQuestions() {
        val i = Intent(context, QuestionsAndDiscussionActivity::class.java)
        context.startActivity(i)
    }

    override fun openAdvices() {
        val i = Intent(context, AdvicesActivity::class.java)
        context.startActivity(i)
    }

    override fun openAdviceDetails(adviceID: Int) {
        val i = Intent(context, AdviceDetailsActivity::class.java)
        // The advice id is sent as an Int extra under this exact key, so the receiving side must
        // read it with the same string and the same type.
        i.putExtra("fr.sytabex.app_elles.EXTRA_ADVICE_ID", adviceID)
        context.startActivity(i)
    }

    override fun openSentAlerts() {
        // Sent and received alerts open the same history activity and differ only in the
        // AlertsFilter value passed to its launcher.
        val tab = AlertsFilter.SENT
        AlertsHistoryActivity.Launcher.start(context, tab)
    }

    override fun openReceivedAlerts() {
        val tab = AlertsFilter.RECEIVED
        AlertsHistoryActivity.Launcher.start(context, tab)
    }

    override fun openAlertReceiver(alertID: Long) {
        val i = Intent(context, AlertReceiverActivity::class.java)
        // The alert id is a Long extra and must be read back as a Long under this key.
        i.putExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", alertID)
        context.startActivity(i)
    }

    override fun openProfessionalServices() {
        val i = Intent(context, ProfessionalServicesActivity::class.java)
        context.startActivity(i)
    }

    override fun openDataCollection() {
        val i = Intent(context, DataCollectionActivity::class.java)
        context.startActivity(i)
    }

    override fun openAuthentication() {
        val i = Intent(context, AuthenticationActivity::class.java)
        context.startActivity(i)
    }

    override fun openAccount() {
        val i = Intent(context, AccountActivity::class.java)
        context.startActivity(i)
    }

    override fun openLicenses() {
        val i = Intent(context, LicensesActivity::class.java)
        context.startActivity(i)
    }

    override fun openSettings() {
        val i = Intent(context, SettingsActivity::class.java)
        // REORDER_TO_FRONT moves an existing settings activity in the task to the top instead of
        // creating a new one. Unlike openAlertTransmitter, this method never adds NEW_TASK.
        i.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        context.startActivity(i)
    }

    override fun openWidgets() {
        val i = Intent(context, WidgetsPresentationActivity::class.java)
        context.startActivity(i)
    }

    override fun openGallaVio() {
        val i = Intent(context, GallaVioActivity::class.java)
        context.startActivity(i)
    }

    override fun openSector() {
        val i = Intent(context, SectorActivity::class.java)
        context.startActivity(i)
    }
}
