/*
 * Wires the dependencies for one activity, holding that activity plus two wider components. It
 * builds activity-scoped objects on demand and assigns them to the fields of each supported
 * activity or fragment. Cached objects come from SwitchingProvider, which maps an integer id to
 * one constructor call and is wrapped in Dagger's DoubleCheck or SingleCheck, so the first get()
 * builds and later calls return that instance. Providers reach each other only through get(), so
 * asking for one object first builds and caches everything it depends on. Values built inline in
 * an inject method or in createSmsSender are new on every call, while provider-backed ones are
 * shared within this component.
 */
package app.di

import android.app.Activity
import androidx.biometric.BiometricManager
import androidx.fragment.app.FragmentActivity
import app.advice.OpenAdvicePageUseCase
import app.advice.OpenAdvicePageUseCaseImpl
import app.alert.dialog.AlertHelper
import alert.AlertStarter
import app.alerts.RequestAlertDataByEmailUseCase
import app.alerts2.StartAlertUseCaseImpl as StartAlertUseCase
import professionalservicedetails.BeaconFactory
import app.sync.ui.BaseActivity as BiometricHost
import app.home.AdvertisementsRepository
import app.home.AdvertisementsService
import app.links.LinkHandler
import app.location.GuardedLocationSender
import app.location.LocationSmsSender
import navigation.OpenAccountPageUseCase
import navigation.AlertReminderPageUseCase as OpenAlertDetailsUseCase
import navigation.OpenAlertsHistoryPageUseCase
import navigation.OpenLocalDeeplinkUseCase
import navigation.OpenOnGoingAlertPageUseCase
import app.navigation.ScreensNavigator
import app.navigation.ActionHandler as UserAuthenticator
import app.api.ApiCallAdapter
import app.notifications2.AccessoriesNotifications
import usecases.AccountPageOpener
import usecases.AlertsHistoryPageOpener
import usecases.LocalDeeplinkOpener
import usecases.OnGoingAlertPageOpener
import advicedata.RequestFactory
import app.usecase2.ActivateAuthenticationUseCase
import app.usecase2.DeactivateAuthenticationUseCase
import app.usecase2.OpenSecuredPageUseCase
import app.sms.SmsSender
import app.sms.SmsService
import app.support.FeedbackSender
import app.ui.ActivityNavigator
import app.ui.BiometricAuthenticator
import app.biometrics.FragmentProvider
import callbacks.ValueCallback as WebLinkOpener
import app.wristband.WristbandStatusReceiver
import authentication.ActivateAuthenticationUseCaseImpl
import authentication.DeactivateAuthenticationUseCaseImpl
import authentication.SecuredPageOpener
import com.google.common.collect.ImmutableSet
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import dagger.internal.SingleCheck
import feedback.EmailFeedbackSender
import location.UnimplementedLocationListener
import fr.sytabex.account.ui.AccountActivity
import fr.sytabex.alerts.ui.AlertsHistoryActivity
import fr.sytabex.app_elles.ui.DispatchActivity
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverViewModel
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
import app.alert2.AlertTransmitterFragment
import wristband.scanner.ui.WristbandScannerFragment

/**
 * The activity passed in is read by ids 0, 2, 3, 4, 7, 11, 14, 17 and 18. Ids 3 and 4 cast it, so
 * the features using them need an activity of the matching types. activityRetainedComponent is
 * used only for GalvoRaActivity's scanner and is otherwise passed on to the fragment and view
 * builders.
 */
class ActivityComponentImpl(
    val appComponent: AppComponent2,
    val activityRetainedComponent: AppComponent,
    val activity: Activity
) : ActivityComponent() {
    /**
     * Assigned in the init block and passed to ViewComponentBuilder, so view components receive
     * this exact component instance.
     */
    val selfComponent: ActivityComponentImpl

    // Creates the activity-scoped dependency selected by providerId.
    class SwitchingProvider<T>(
        val appComponent: AppComponent2,
        val activityComponent: ActivityComponentImpl,
        val providerId: Int
    ) : Provider<T> {

        /**
         * Each call constructs a new object; sharing comes only from the DoubleCheck or
         * SingleCheck wrapping it in the fields below, so calling get() directly on a
         * SwitchingProvider skips it. The cast to T is unchecked, so an id paired with the wrong
         * field type fails with ClassCastException where the caller uses the value, not here. For
         * example, id 7 yields a LinkHandler that is stored as Provider<WebLinkOpener>.
         */
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            // aCmp and bCmp.appComponent are the same AppComponent2, because every field below
            // passes this component's own appComponent; both spellings appear below.
            val aCmp = appComponent
            val bCmp = activityComponent
            val cId = providerId

            // Any id outside 0 to 18 throws AssertionError. DoubleCheck and SingleCheck store
            // nothing when get() throws, so every later get() on such a provider throws again.
            return when (cId) {
                // Cached in sessionProvider, so every screensNavigator field, as well as ids 5, 8,
                // 9 and 16, gets this one ActivityNavigator.
                0 -> ActivityNavigator(bCmp.activity) as T
                // Depends on ids 2 and 3 through activateAuthenticationUseCaseProvider and
                // storageProvider. Resolving it therefore creates those two, and, through 3, the
                // FragmentActivity from id 4.
                1 -> SecuredPageOpener(
                    bCmp.activateAuthenticationUseCaseProvider.get(),
                    ApiCallAdapter(bCmp.appComponent.session.get()),
                    bCmp.storageProvider.get()
                ) as T

                // Builds its own ApiCallAdapter around the session each time this id runs, which
                // with DoubleCheck is once per component. It reads the id 3 authenticator through
                // storageProvider, the same one that ids 1 and 18 receive.
                2 -> ActivateAuthenticationUseCaseImpl(
                    aCmp.analyticsService.get(),
                    ApiCallAdapter(bCmp.appComponent.session.get()),
                    BiometricManager.from(bCmp.activity),
                    bCmp.storageProvider.get()
                ) as T

                // The cast to BiometricHost throws a bare ClassCastException, without the wrapped
                // message that id 4 gives. Ids 1, 2, 5, 9, 16 and 18 all reach this id, so
                // resolving any of them needs the activity to extend that type.
                3 -> BiometricAuthenticator(
                    bCmp.activity as BiometricHost,
                    FragmentProvider(
                        bCmp.fragmentActivityProvider.get(),
                        BiometricManager.from(bCmp.activity)
                    )
                ) as T

                // Kept in a SingleCheck, so the cast runs only until the first get() succeeds. For
                // an activity that is not a FragmentActivity, the first get() throws
                // IllegalStateException naming the activity's toString(), and because nothing gets
                // cached, the next get() throws again.
                4 -> {
                    val holderActivity = try {
                        bCmp.activity as FragmentActivity
                    } catch (e: ClassCastException) {
                        val className = bCmp.activity.toString()
                        throw IllegalStateException(
                            "Expected activity to be a FragmentActivity: $className",
                            e
                        )
                    }
                    holderActivity as T
                }
                // Builds on ids 1 and 0, so the first request for the alerts history opener also
                // builds the authentication chain behind id 1.
                5 -> OpenAlertsHistoryPageUseCase(
                    bCmp.openSecuredPageUseCaseProvider.get(),
                    bCmp.sessionProvider.get()
                ) as T
                // Pulls in ids 7 and 8. Id 13 also reuses this result through
                // localDeeplinkOpenerProvider.
                6 -> OpenLocalDeeplinkUseCase(
                    bCmp.dataStoreProvider.get(),
                    bCmp.openAdvicePageUseCaseProvider.get(),
                    aCmp.appName.get(),
                    aCmp.appStrings.get()
                ) as T
                // AlertHelper is passed with no constructor call, so this LinkHandler and
                // injectAlertReceiverActivity's locationTracker hold the same single object.
                7 -> LinkHandler(
                    bCmp.activity,
                    AlertHelper
                ) as T
                // The RequestFactory is built whenever this id runs. Since DoubleCheck keeps the
                // resulting use case, that happens once per component, on the first request that
                // reaches id 8, whether directly or through ids 6 or 13.
                8 -> OpenAdvicePageUseCaseImpl(
                    RequestFactory(
                        bCmp.appComponent.bookmarksStore.get(),
                        bCmp.appComponent.session.get()
                    ), bCmp.sessionProvider.get()
                ) as T
                // Resolving it builds id 5, and through that the id 1 chain, unless another
                // request already cached them.
                9 -> OpenOnGoingAlertPageUseCase(
                    aCmp.alertReceivedAudioPlayer.get(),
                    aCmp.alertService.get(),
                    bCmp.alertsHistoryPageOpenerProvider.get(),
                    bCmp.sessionProvider.get()
                ) as T
                // Cached in resourcesProvider, so DispatchActivity.startAlertUseCase and
                // HomeActivity.emergencyRepository receive this same instance.
                10 -> StartAlertUseCase(
                    aCmp.alertService.get(),
                    aCmp.analyticsService.get()
                ) as T
                // Read only through smsServiceProvider inside createSmsSender, so every
                // GuardedLocationSender built by this component wraps this one SmsSender.
                11 -> SmsSender(bCmp.activity) as T
                // The factory object is cached by SingleCheck and has no fields of its own. Each
                // create(alertId) builds a new AlertReceiverViewModel and a new
                // RequestAlertDataByEmailUseCase. createRequestTimeService is called twice per
                // create, once for the use case and once for the view model. appComponent here is
                // the SwitchingProvider's field, the same component as bCmp.appComponent.
                12 -> object : AlertReceiverViewModel.Factory {
                    override fun create(alertId: Long): AlertReceiverViewModel {
                        return AlertReceiverViewModel(
                            appComponent.alertService.get(),
                            alertId,
                            RequestAlertDataByEmailUseCase(
                                bCmp.appComponent.alertService.get(),
                                bCmp.appComponent.createRequestTimeService()
                            ),
                            appComponent.createRequestTimeService()
                        )
                    }
                } as T
                // Takes the cached id 6 opener that DispatchActivity also receives, so a first
                // request for advertisements builds ids 6, 7 and 8 along the way.
                13 -> AdvertisementsService(
                    bCmp.localDeeplinkOpenerProvider.get()
                ) as T
                // Cached in locationProvider; ProfessionalServices, Settings, OnBoarding and
                // GallaVio activities all receive this sender as emailService.
                14 -> EmailFeedbackSender(
                    bCmp.activity, aCmp.createRequestTimeService()
                ) as T
                // Every create call builds a new BeaconFactory. Only the
                // session instance is shared between them.
                15 -> object : BeaconFactory.BeaconFactoryProvider {
                    override fun create(userId: Int): BeaconFactory {
                        return BeaconFactory(bCmp.appComponent.session.get(), userId)
                    }
                } as T
                // Takes the same two inputs as id 5, the id 1 secured-page opener and the id 0
                // navigator, so both openers share one authentication chain.
                16 -> OpenAccountPageUseCase(
                    bCmp.openSecuredPageUseCaseProvider.get(),
                    bCmp.sessionProvider.get()
                ) as T
                17 -> WristbandStatusReceiver(
                    bCmp.activity
                ) as T
                // Same construction as id 2 with the deactivation class. It builds its own
                // ApiCallAdapter but shares the id 3 authenticator from storageProvider.
                18 -> DeactivateAuthenticationUseCaseImpl(
                    aCmp.analyticsService.get(),
                    ApiCallAdapter(bCmp.appComponent.session.get()),
                    BiometricManager.from(bCmp.activity),
                    bCmp.storageProvider.get()
                ) as T
                else -> throw AssertionError(cId)
            }
        }

    }

    /**
     * Kotlin runs initialisers and init blocks in declaration order, so this runs before the
     * provider fields at the bottom exist. Each SwitchingProvider receives this while construction
     * is still under way; that works because providers read the other fields only inside get(),
     * which nothing calls during construction.
     */
    init {
        selfComponent = this
    }

    /**
     * Mixes shared and per-call values. The navigator, history, deeplink, ongoing-alert and
     * alert-starter objects come from cached providers, while the retrofit service and
     * usersRepository are requested from AppComponent2 again on each injection.
     */
    override fun injectDispatchActivity(dispatchActivity: DispatchActivity) {
        dispatchActivity.screensNavigator = sessionProvider.get()
        dispatchActivity.secondaryNavigator = appComponent.querySource.get()
        // Not held by a provider: each injection creates a new OpenAlertDetailsUseCase and
        // ToastsService. The ScreensNavigator and OpenSecuredPageUseCase inside are the shared
        // activity-scoped ones.
        dispatchActivity.openAlertDetailsUseCase = OpenAlertDetailsUseCase(
            appComponent.initializeAlertServiceUseCase.get(),
            appComponent.alertService.get(),
            openSecuredPageUseCaseProvider.get(),
            sessionProvider.get(),
            ToastsService(
                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule),
                appComponent.coroutinesDispatcherProvider.get()
            )
        )
        dispatchActivity.openAlertsHistoryPageUseCase = alertsHistoryPageOpenerProvider.get()
        dispatchActivity.openLocalDeeplinkUseCase = localDeeplinkOpenerProvider.get()
        dispatchActivity.openOnGoingAlertPageUseCase = onGoingAlertPageOpenerProvider.get()
        // A call on AppComponent2 itself that takes the component as an argument; it runs once per
        // injection, and nothing here caches it.
        dispatchActivity.authenticatedRetrofitService = AppComponent2.createAuthenticatedRetrofitService(appComponent)
        dispatchActivity.alertService = appComponent.alertService.get()
        dispatchActivity.startAlertUseCase = resourcesProvider.get()
        dispatchActivity.usersRepository = appComponent.createRequestTimeService()
    }

    /**
     * Receives the id 17 receiver, the same instance that injectWristbandScannerFragment hands out
     * from this component.
     */
    override fun injectAccessoriesActivity(accessoriesActivity: AccessoriesActivity) {
        accessoriesActivity.analyticsService = appComponent.analyticsService.get()
        accessoriesActivity.screensNavigator = sessionProvider.get()
        accessoriesActivity.wristbandStatusBroadcastReceiver = wristbandProvider.get()
    }

    /**
     * Receives the same trio as the OnBoarding and GallaVio activities: the id 14 email sender,
     * the id 7 link handler and the id 0 navigator.
     */
    override fun injectProfessionalServicesActivity(tellaNiaActivity: ProfessionalServicesActivity) {
        tellaNiaActivity.analyticsService = appComponent.analyticsService.get()
        tellaNiaActivity.emailService = locationProvider.get()
        tellaNiaActivity.externalContentService = dataStoreProvider.get()
        tellaNiaActivity.screensNavigator = sessionProvider.get()
    }

    /**
     * Both openers resolve openSecuredPageUseCaseProvider, so the id 1 chain is built at most once
     * here even though two openers need it; the second get() returns the cached one.
     */
    override fun injectSettingsActivity(settingsActivity: SettingsActivity) {
        settingsActivity.analyticsService = appComponent.analyticsService.get()
        settingsActivity.emailService = locationProvider.get()
        settingsActivity.externalContentService = dataStoreProvider.get()
        settingsActivity.openAccountPageUseCase = accountPageOpenerProvider.get()
        settingsActivity.openAlertsHistoryPageUseCase = alertsHistoryPageOpenerProvider.get()
        settingsActivity.screensNavigator = sessionProvider.get()
        settingsActivity.usersRepository = appComponent.createRequestTimeService()
    }

    override fun injectAdvicesActivity(advicesActivity: AdvicesActivity) {
        advicesActivity.analyticsService = appComponent.analyticsService.get()
        advicesActivity.screensNavigator = sessionProvider.get()
    }

    override fun injectLicensesActivity(licensesActivity: LicensesActivity) {
        licensesActivity.analyticsService = appComponent.analyticsService.get()
    }

    override fun injectContactsActivity(contactsActivity: ContactsActivity) {
        contactsActivity.analyticsService = appComponent.analyticsService.get()
        contactsActivity.screensNavigator = sessionProvider.get()
    }

    override fun injectWristbandBondingActivity(wristbandBondingActivity: WristbandBondingActivity) {
        wristbandBondingActivity.analyticsService = appComponent.analyticsService.get()
    }

    /**
     * Pairs the key set from getViewModelKeys with a new FragmentComponentBuilder for Hilt's view
     * model factory. Each call creates a fresh builder, as newFragmentComponentBuilder also does.
     */
    override fun getHiltViewModelBuilder(): DefaultViewModelFactories.InternalFactoryFactory {
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            getViewModelKeys(),
            FragmentComponentBuilder(appComponent, activityRetainedComponent)
        )
    }

    /**
     * Holds fully qualified view model class names, which Hilt's factory checks a requested view
     * model against. Renaming or moving one of those classes therefore needs the matching string
     * changed here. Guava's ImmutableSet.of takes six leading values plus a vararg, hence the
     * spread array; duplicates would collapse into one entry.
     */
    override fun getViewModelKeys(): ImmutableSet<String> {
        return ImmutableSet.of(
            "fr.sytabex.contacts.ui.dialogs.accept.AcceptRelationshipViewModel",
            "fr.sytabex.account.ui.account.AccountViewModel",
            "fr.sytabex.sectorresources.ui.advices.AdvicesViewModel",
            "fr.sytabex.alerts.ui.AlertListsPagerViewModel",
            "fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterViewModel",
            "fr.sytabex.alerts.ui.AlertsHistoryViewModel",
            *arrayOf(
                "fr.sytabex.settings.ui.privacy.authentication.AuthenticationViewModel",
                "fr.sytabex.appelles.beacon.ui.GalvoRaViewModel",
                "fr.sytabex.appelles.beacon.ui.BeaconViewModel",
                "fr.sytabex.password.ui.changepassword.ChangePasswordViewModel",
                "fr.sytabex.account.ui.dialogs.confirmaccount.ConfirmAccountDialogViewModel",
                "fr.sytabex.contacts.ui.contactpicker.ContactPickerViewModel",
                "fr.sytabex.contacts.ui.ContactsActivityViewModel",
                "fr.sytabex.contacts.ui.lists.ContactsListsPagerViewModel",
                "fr.sytabex.contacts.ui.lists.ContactsListsViewModel",
                "fr.sytabex.settings.ui.privacy.datacollection.DataCollectionViewModel",
                "fr.sytabex.alerts.ui.dialogs.dataexportnotallowed.DataExportNotAllowedDialogViewModel",
                "fr.sytabex.account.ui.dialogs.deleteaccount.DeleteAccountDialogViewModel",
                "fr.sytabex.alerts.ui.dialogs.delete.DeleteAlertDialogViewModel",
                "fr.sytabex.contacts.ui.dialogs.delete.DeleteRelationshipViewModel",
                "fr.sytabex.alerts.ui.dialogs.download.DownloadAlertDialogViewModel",
                "fr.sytabex.home.ui.emergencyServices.EmergencyServicesViewModel",
                "fr.sytabex.onboarding.finish.FinishViewModel",
                "fr.sytabex.sectorresources.ui.helplines.HelplinesViewModel",
                "fr.sytabex.home.ui.HomeScreenViewModel",
                "fr.sytabex.settings.ui.accessories.components.dialogs.IgnoreBatteryOptimizationForAccessoryDialogViewModel",
                "fr.sytabex.contacts.ui.dialogs.garveTia.GarveTiaViewModel",
                "fr.sytabex.settings.ui.legal.LegalViewModel",
                "fr.sytabex.account.ui.dialogs.logout.LogOutDialogViewModel",
                "fr.sytabex.onboarding.login.LoginViewModel",
                "fr.sytabex.onboarding.OnBoardingViewModel",
                "fr.sytabex.home.ui.SelleMexViewModel",
                "fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel",
                "fr.sytabex.map.ui.GallaVioViewModel",
                "fr.sytabex.settings.ui.privacy.PrivacyViewModel",
                "fr.sytabex.professionalservices.viewmodels.ProfessionalServicesViewModel",
                "fr.sytabex.contacts.ui.lists.protectedcontacts.ProtectedContactsViewModel",
                "fr.sytabex.contacts.ui.zenmevex.ZenmeVexViewModel",
                "fr.sytabex.contacts.ui.protectorinvitation.ProtectorInvitationViewModel",
                "fr.sytabex.contacts.ui.lists.protectors.ProtectorsViewModel",
                "fr.sytabex.sectorresources.ui.questionsanddiscussion.QuestionsAndDiscussionViewModel",
                "fr.sytabex.contacts.ui.dialogs.reject.RejectRelationshipViewModel",
                "fr.sytabex.contacts.ui.dialogs.relationshipsmanagementnotallowed.RelationshipManagementNotAllowedViewModel",
                "fr.sytabex.password.ui.dialogs.reset.RequestNewPasswordViewModel",
                "fr.sytabex.account.ui.dialogs.brirora.BriroRaDialogViewModel",
                "fr.sytabex.sectors.ui.SectorSelectorViewModel",
                "fr.sytabex.sectors.ui.SectorViewModel",
                "fr.sytabex.settings.ui.main.SettingsMainViewModel",
                "fr.sytabex.onboarding.signup.SignUpViewModel",
                "fr.sytabex.settings.ui.sociallinks.SocialViewModel",
                "fr.sytabex.settings.ui.triggers.TriggerModesViewModel",
                "fr.sytabex.app_elles.data.viewmodel.user.UserViewModel",
                "fr.sytabex.sectorresources.ui.weblinks.WebLinksViewModel",
                "fr.sytabex.app_elles.ui.welcome.WelcomeViewModel",
                "fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel"
            )
        )
    }

    /**
     * Passes selfComponent, so views reach this activity's providers; the two wider components
     * pass through unchanged.
     */
    override fun newViewComponentBuilder(): ViewComponentBuilder {
        return ViewComponentBuilder(appComponent, activityRetainedComponent, selfComponent)
    }

    override fun injectAccountActivity(accountActivity: AccountActivity) {
        accountActivity.analyticsService = appComponent.analyticsService.get()
        accountActivity.screensNavigator = sessionProvider.get()
    }

    override fun injectSectorActivity(sectorActivity: SectorActivity) {
        sectorActivity.analyticsService = appComponent.analyticsService.get()
    }

    /**
     * Same four fields as the ProfessionalServices and GallaVio injections, all from app analytics
     * or cached providers.
     */
    override fun injectOnBoardingActivity(onBoardingActivity: OnBoardingActivity) {
        onBoardingActivity.analyticsService = appComponent.analyticsService.get()
        onBoardingActivity.emailService = locationProvider.get()
        onBoardingActivity.externalContentService = dataStoreProvider.get()
        onBoardingActivity.screensNavigator = sessionProvider.get()
    }

    /**
     * Gets the id 7 link handler but, unlike most activities here, no navigator.
     */
    override fun injectAdviceDetailsActivity(adviceDetailsActivity: AdviceDetailsActivity) {
        adviceDetailsActivity.analyticsService = appComponent.analyticsService.get()
        adviceDetailsActivity.externalContentService = dataStoreProvider.get()
    }

    override fun injectWebLinksActivity(webLinksActivity: WebLinksActivity) {
        webLinksActivity.analyticsService = appComponent.analyticsService.get()
        webLinksActivity.externalContentService = dataStoreProvider.get()
        webLinksActivity.screensNavigator = sessionProvider.get()
    }

    override fun injectAlertsHistoryActivity(alertsHistoryActivity: AlertsHistoryActivity) {
        alertsHistoryActivity.analyticsService = appComponent.analyticsService.get()
        alertsHistoryActivity.screensNavigator = sessionProvider.get()
    }

    /**
     * Mirrors injectOnBoardingActivity field by field.
     */
    override fun injectGallaVioActivity(gallaVioActivity: GallaVioActivity) {
        gallaVioActivity.analyticsService = appComponent.analyticsService.get()
        gallaVioActivity.emailService = locationProvider.get()
        gallaVioActivity.externalContentService = dataStoreProvider.get()
        gallaVioActivity.screensNavigator = sessionProvider.get()
    }

    override fun injectTriggersActivity(triggersActivity: TriggersActivity) {
        triggersActivity.analyticsService = appComponent.analyticsService.get()
        triggersActivity.screensNavigator = sessionProvider.get()
    }

    override fun injectHelpLinesActivity(helpLinesActivity: HelpLinesActivity) {
        helpLinesActivity.analyticsService = appComponent.analyticsService.get()
        helpLinesActivity.screensNavigator = sessionProvider.get()
    }

    override fun injectWidgetsPresentationActivity(widgetsPresentationActivity: WidgetsPresentationActivity) {
        widgetsPresentationActivity.analyticsService = appComponent.analyticsService.get()
    }

    override fun injectQuestionsAndDiscussionActivity(questionsAndDiscussionActivity: QuestionsAndDiscussionActivity) {
        questionsAndDiscussionActivity.analyticsService = appComponent.analyticsService.get()
        questionsAndDiscussionActivity.externalContentService = dataStoreProvider.get()
        questionsAndDiscussionActivity.screensNavigator = sessionProvider.get()
    }

    // The fragments' bases ask the activity's graph for their fields once attached.
    override fun injectAlertTransmitterFragment(alertTransmitterFragment: AlertTransmitterFragment) {
        alertTransmitterFragment.analyticsService = appComponent.analyticsService.get()
        // createSmsSender runs on every injection, so this fragment gets its own
        // GuardedLocationSender that shares only the id 11 SmsSender.
        alertTransmitterFragment.emergencyDeafService = createSmsSender()
        alertTransmitterFragment.permissionsService = appComponent.createAppWrapper()
    }

    /**
     * Gets the same id 17 receiver as AccessoriesActivity and the id 7 link handler as
     * externalContentService.
     */
    override fun injectWristbandScannerFragment(wristbandScannerFragment: WristbandScannerFragment) {
        wristbandScannerFragment.dataStore = appComponent.wristbandStore.get()
        wristbandScannerFragment.wristbandStatusBroadcastReceiver = wristbandProvider.get()
        wristbandScannerFragment.externalContentService = dataStoreProvider.get()
    }

    override fun injectWelcomeActivity(welcomeActivity: WelcomeActivity) {
        welcomeActivity.analyticService = appComponent.analyticsService.get()
        welcomeActivity.externalContentService = dataStoreProvider.get()
        welcomeActivity.screensNavigator = sessionProvider.get()
    }

    override fun injectDataCollectionActivity(dataCollectionActivity: DataCollectionActivity) {
        dataCollectionActivity.analyticsService = appComponent.analyticsService.get()
    }

    /**
     * Uses the widest slice of the graph: ids 0, 5, 9, 10 and 13 plus a fresh
     * GuardedLocationSender. If no earlier call needed them, resolving advertisementsProvider here
     * also builds ids 6, 7 and 8.
     */
    override fun injectHomeActivity(homeActivity: HomeActivity) {
        homeActivity.authContract = appComponent.initializeAlertServiceUseCase.get()
        homeActivity.analyticsService = appComponent.analyticsService.get()
        homeActivity.appLaunchesCounter = appComponent.appLaunchesCounter.get()
        homeActivity.alertService = appComponent.alertService.get()
        homeActivity.coroutinesDispatcherProvider = appComponent.coroutinesDispatcherProvider.get()
        homeActivity.emergencyDeafService = createSmsSender()
        homeActivity.openAlertsHistoryPageUseCase = alertsHistoryPageOpenerProvider.get()
        homeActivity.advertisementService = advertisementsProvider.get()
        homeActivity.openOnGoingAlertPageUseCase = onGoingAlertPageOpenerProvider.get()
        homeActivity.emergencyRepository = resourcesProvider.get()
        homeActivity.updateSelectedSectorUseCase = appComponent.createSectorsRepository()
        homeActivity.screensNavigator = sessionProvider.get()
    }

    /**
     * settingsStore gets a new GuardedLocationSender and locationTracker gets the AlertHelper
     * object that id 7 also holds. The view model factory is the id 12 object, and the activity
     * supplies the alertId when it calls create.
     */
    override fun injectAlertReceiverActivity(alertReceiverActivity: AlertReceiverActivity) {
        alertReceiverActivity.analyticsService = appComponent.analyticsService.get()
        alertReceiverActivity.settingsStore = createSmsSender()
        alertReceiverActivity.locationTracker = AlertHelper
        alertReceiverActivity.notificationService = appComponent.querySource.get()
        alertReceiverActivity.coroutinesDispatcherProvider =
            appComponent.coroutinesDispatcherProvider.get()
        alertReceiverActivity.alertReceiverViewModelFactory = alertDispatcherFactoryProvider.get()
    }

    override fun injectAlertTransmitterActivity(alertTransmitterActivity: AlertTransmitterActivity) {
        alertTransmitterActivity.alertService = appComponent.alertService.get()
        alertTransmitterActivity.analyticsService = appComponent.analyticsService.get()
    }

    /**
     * Hands out the id 15 factory object cached in beaconFactoryProvider; later calls return that
     * same object.
     */
    override fun getBeaconFactory(): BeaconFactory.BeaconFactoryProvider {
        return beaconFactoryProvider.get()
    }

    /**
     * The scanner comes from activityRetainedComponent rather than this component, unlike every
     * other value injected here. The notification builder and its AppContextProvider over the
     * application are created anew on each injection.
     */
    override fun injectGalvoRaActivity(galvoRaActivity: GalvoRaActivity) {
        galvoRaActivity.analyticsService = appComponent.analyticsService.get()
        galvoRaActivity.appEllesBeaconScanner = activityRetainedComponent.beaconStateMonitorProvider.get()
        galvoRaActivity.beaconForegroundNotificationBuilder = AccessoriesNotifications(
            AppContextProvider(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)),
            appComponent.querySource.get()
        )
    }

    /**
     * Both use cases share the id 3 authenticator, so the activity must be both a BiometricHost
     * and a FragmentActivity. On a fresh component the first get() builds ids 2, 3 and 4, and the
     * second builds only id 18.
     */
    override fun injectAuthenticationActivity(authenticationActivity: AuthenticationActivity) {
        authenticationActivity.analyticsService = appComponent.analyticsService.get()
        authenticationActivity.activateAuthenticationUseCase = activateAuthenticationUseCaseProvider.get()
        authenticationActivity.deactivateAuthenticationUseCase = deactivateAuthenticationUseCaseProvider.get()
    }

    /**
     * Creates a new builder on each call and, unlike newViewComponentBuilder, does not pass
     * selfComponent.
     */
    override fun newFragmentComponentBuilder(): FragmentComponentBuilder {
        return FragmentComponentBuilder(appComponent, activityRetainedComponent)
    }

    /**
     * Holds the id 0 ActivityNavigator. DoubleCheck locks around the first build, so concurrent
     * first calls still share one instance.
     */
    val sessionProvider: Provider<ScreensNavigator> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 0))
    /**
     * SingleCheck caches without locking, so concurrent first calls may each run id 4; every such
     * run returns the same activity reference.
     */
    val fragmentActivityProvider: Provider<FragmentActivity> =
        SingleCheck.provider(SwitchingProvider(appComponent, this, 4))
    /**
     * Holds the id 3 BiometricAuthenticator under the UserAuthenticator type; only ids 1, 2 and 18
     * read it.
     */
    val storageProvider: Provider<UserAuthenticator> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 3))
    val activateAuthenticationUseCaseProvider: Provider<ActivateAuthenticationUseCase> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 2))
    /**
     * Trace of a first get(): DoubleCheck misses and runs id 1, which asks for id 2, which asks
     * for id 3, which asks for id 4's cast activity. Id 3 is then cached, id 2 reads it, and id
     * 1's own storageProvider.get() returns that cached authenticator instead of building another.
     */
    val openSecuredPageUseCaseProvider: Provider<OpenSecuredPageUseCase> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 1))
    val alertsHistoryPageOpenerProvider: Provider<AlertsHistoryPageOpener> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 5))
    /**
     * Holds the id 7 LinkHandler typed as WebLinkOpener. It is the externalContentService of many
     * targets and one of the inputs to id 6.
     */
    val dataStoreProvider: Provider<WebLinkOpener> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 7))
    val openAdvicePageUseCaseProvider: Provider<OpenAdvicePageUseCase> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 8))
    /**
     * Declared after ids 7 and 8, which it needs; the declaration order has no effect, because
     * their get() runs only later.
     */
    val localDeeplinkOpenerProvider: Provider<LocalDeeplinkOpener> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 6))
    val onGoingAlertPageOpenerProvider: Provider<OnGoingAlertPageOpener> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 9))
    /**
     * Holds the id 10 alert starter shared by the Dispatch and Home activities.
     */
    val resourcesProvider: Provider<AlertStarter> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 10))

    /**
     * Returns a new GuardedLocationSender on each call, with a new LocationSmsSender and
     * UnimplementedLocationListener. One createSectorsService result goes to both the
     * LocationSmsSender and the guard, and only the id 11 SmsService is shared across calls.
     * Called by the HomeActivity, AlertReceiverActivity and AlertTransmitterFragment injections.
     */
    fun createSmsSender(): GuardedLocationSender {
        val resources = ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule).resources
        val sectorsService = appComponent.createSectorsService()
        val smsService = smsServiceProvider.get()
        val locationListener = UnimplementedLocationListener()
        return GuardedLocationSender(
            LocationSmsSender(resources, smsService, sectorsService),
            sectorsService,
            locationListener
        )
    }

    val smsServiceProvider: Provider<SmsService> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 11))
    /**
     * A race on the first get() may build two factory objects; since the factory holds no fields,
     * both build view models the same way.
     */
    val alertDispatcherFactoryProvider: Provider<AlertReceiverViewModel.Factory> =
        SingleCheck.provider(SwitchingProvider(appComponent, this, 12))
    /**
     * Holds the id 13 advertisements service, which is used only by injectHomeActivity.
     */
    val advertisementsProvider: Provider<AdvertisementsRepository> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 13))
    val locationProvider: Provider<FeedbackSender> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 14))
    /**
     * SingleCheck keeps one factory provider object, while each create(userId) call on it builds a
     * new BeaconFactory.
     */
    val beaconFactoryProvider: Provider<BeaconFactory.BeaconFactoryProvider> =
        SingleCheck.provider(SwitchingProvider(appComponent, this, 15))
    /**
     * Holds the id 16 account page opener, which is used only by injectSettingsActivity.
     */
    val accountPageOpenerProvider: Provider<AccountPageOpener> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 16))
    val wristbandProvider: Provider<WristbandStatusReceiver> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 17))
    /**
     * Holds the id 18 deactivation use case, which is resolved only by
     * injectAuthenticationActivity.
     */
    val deactivateAuthenticationUseCaseProvider: Provider<DeactivateAuthenticationUseCase> =
        DoubleCheck.provider(SwitchingProvider(appComponent, this, 18))
}
