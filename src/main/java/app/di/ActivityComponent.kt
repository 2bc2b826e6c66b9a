/*
 * An abstract activity-level component contract. It fills the fields of each listed activity, the
 * transmitter fragment and the dialog through their Injector interfaces, and supplies what Hilt's
 * view-model factory needs. injectMembers picks a typed injector by the activity's runtime class.
 * The view-model entry-point methods are bridged to this class's own abstract builders.
 */
package app.di

import android.app.Activity
import app.alert2.BaseTransmitterFragment
import professionalservicedetails.BeaconFactory
import com.google.common.collect.ImmutableSet
import dagger.MembersInjector
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.internal.GeneratedComponent
import fr.sytabex.account.ui.AccountActivity
import fr.sytabex.alerts.ui.AlertsHistoryActivity
import fr.sytabex.app_elles.ui.DispatchActivity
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
import wristband.scanner.ui.AppBidiDialog

/**
 * One activity's graph's contract ([ActivityComponentImpl]): it fills each activity's fields and
 * gives Hilt's view-model factory the view model names and the builder of their graph.
 */
abstract class ActivityComponent : dagger.hilt.android.components.ActivityComponent, GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    MembersInjector<Activity>, ProfessionalServicesActivity.ViewModelFactoryProvider,
    BaseTransmitterFragment.Injector, AppBidiDialog.Injector {
    /**
     * Each inject method fills the fields of exactly its parameter type. Adding an activity needs
     * a method here and a branch in injectMembers.
     */
    abstract fun injectDispatchActivity(dispatchActivity: DispatchActivity)

    abstract fun injectAccessoriesActivity(accessoriesActivity: AccessoriesActivity)

    abstract fun injectProfessionalServicesActivity(tellaNiaActivity: ProfessionalServicesActivity)

    abstract fun injectSettingsActivity(settingsActivity: SettingsActivity)

    abstract fun injectAdvicesActivity(advicesActivity: AdvicesActivity)

    abstract fun injectLicensesActivity(licensesActivity: LicensesActivity)

    abstract fun injectContactsActivity(contactsActivity: ContactsActivity)

    abstract fun injectWristbandBondingActivity(wristbandBondingActivity: WristbandBondingActivity)

    abstract fun injectAccountActivity(accountActivity: AccountActivity)

    abstract fun injectSectorActivity(sectorActivity: SectorActivity)

    abstract fun injectOnBoardingActivity(onBoardingActivity: OnBoardingActivity)

    abstract fun injectAdviceDetailsActivity(adviceDetailsActivity: AdviceDetailsActivity)

    abstract fun injectWebLinksActivity(webLinksActivity: WebLinksActivity)

    abstract fun injectAlertsHistoryActivity(alertsHistoryActivity: AlertsHistoryActivity)

    abstract fun injectGallaVioActivity(gallaVioActivity: GallaVioActivity)

    /**
     * An internal member is visible only inside its module, so the implementing class must be in
     * the same module.
     */
    internal abstract fun injectTriggersActivity(triggersActivity: TriggersActivity)

    abstract fun injectHelpLinesActivity(helpLinesActivity: HelpLinesActivity)

    /**
     * Internal, like the triggers injector.
     */
    internal abstract fun injectWidgetsPresentationActivity(widgetsPresentationActivity: WidgetsPresentationActivity)

    abstract fun injectQuestionsAndDiscussionActivity(questionsAndDiscussionActivity: QuestionsAndDiscussionActivity)

    abstract fun injectWelcomeActivity(welcomeActivity: WelcomeActivity)

    abstract fun injectDataCollectionActivity(dataCollectionActivity: DataCollectionActivity)

    abstract fun injectHomeActivity(homeActivity: HomeActivity)

    abstract fun injectAlertReceiverActivity(alertReceiverActivity: AlertReceiverActivity)

    abstract fun injectAlertTransmitterActivity(alertTransmitterActivity: AlertTransmitterActivity)

    abstract fun injectGalvoRaActivity(galvoRaActivity: GalvoRaActivity)

    abstract fun injectAuthenticationActivity(authenticationActivity: AuthenticationActivity)

    /**
     * Both the activity entry point and getHiltInternalFactoryFactory return this builder.
     */
    abstract fun getHiltViewModelBuilder(): DefaultViewModelFactories.InternalFactoryFactory

    /**
     * These names decide which view models the factory builds from the graph; others go to the
     * default factory.
     */
    abstract override fun getViewModelKeys(): ImmutableSet<String>

    /**
     * Builds the graphs for views created under this activity.
     */
    abstract fun newViewComponentBuilder(): ViewComponentBuilder

    /**
     * Abstract and an override, so a supertype declares it and the implementing component supplies
     * the provider.
     */
    abstract override fun getBeaconFactory(): BeaconFactory.BeaconFactoryProvider

    /**
     * Its result also serves as the view-model component builder below.
     */
    abstract fun newFragmentComponentBuilder(): FragmentComponentBuilder

    /**
     * Delegates, so both entry points get the same factory source.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory = getHiltViewModelBuilder()

    /**
     * This compiles only because FragmentComponentBuilder is a ViewModelComponentBuilder.
     * View-model graphs are therefore built with the same builder this component hands out for
     * fragments.
     */
    override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = newFragmentComponentBuilder()

    /**
     * Fills the fields of [activity] by its class; an activity with nothing to inject is left as is.
     * The activities' base calls it as a MembersInjector, so that it names no activity class.
     */
    override fun injectMembers(activity: Activity) {
        // The first matching branch wins, and an unlisted class matches none, so nothing is
        // injected. If a listed activity extends another listed one, its branch must come first;
        // otherwise only the parent's fields are filled.
        when (activity) {
            is DispatchActivity -> injectDispatchActivity(activity)
            is AccessoriesActivity -> injectAccessoriesActivity(activity)
            is ProfessionalServicesActivity -> injectProfessionalServicesActivity(activity)
            is SettingsActivity -> injectSettingsActivity(activity)
            is AdvicesActivity -> injectAdvicesActivity(activity)
            is LicensesActivity -> injectLicensesActivity(activity)
            is ContactsActivity -> injectContactsActivity(activity)
            is WristbandBondingActivity -> injectWristbandBondingActivity(activity)
            is AccountActivity -> injectAccountActivity(activity)
            is SectorActivity -> injectSectorActivity(activity)
            is OnBoardingActivity -> injectOnBoardingActivity(activity)
            is AdviceDetailsActivity -> injectAdviceDetailsActivity(activity)
            is WebLinksActivity -> injectWebLinksActivity(activity)
            is AlertsHistoryActivity -> injectAlertsHistoryActivity(activity)
            is GallaVioActivity -> injectGallaVioActivity(activity)
            is TriggersActivity -> injectTriggersActivity(activity)
            is HelpLinesActivity -> injectHelpLinesActivity(activity)
            is WidgetsPresentationActivity -> injectWidgetsPresentationActivity(activity)
            is QuestionsAndDiscussionActivity -> injectQuestionsAndDiscussionActivity(activity)
            is WelcomeActivity -> injectWelcomeActivity(activity)
            is DataCollectionActivity -> injectDataCollectionActivity(activity)
            is HomeActivity -> injectHomeActivity(activity)
            is AlertReceiverActivity -> injectAlertReceiverActivity(activity)
            is AlertTransmitterActivity -> injectAlertTransmitterActivity(activity)
            is GalvoRaActivity -> injectGalvoRaActivity(activity)
            is AuthenticationActivity -> injectAuthenticationActivity(activity)
        }
    }
}
