/*
 * Builds view models on demand from two dependency components and one saved-state handle, and
 * publishes them as a map from fully qualified class name to provider. The factory holds one
 * ViewModelSupplier field per view model, each created with the factory itself and a fixed index,
 * and the providers getter puts those fields into a fresh ImmutableMap under their class-name
 * strings. When a supplier's get() runs, it switches on its index and assembles the view model,
 * plus any use cases, repositories or remote services it needs, from singletonComponent,
 * activityComponent or the factory. The factory's savedStateHandle and its one DoubleCheck-wrapped
 * PasswordStrengthCalculator provider are the state the suppliers share, so no supplier may be
 * called before the factory's constructor has finished.
 */
package app.di

import com.google.common.collect.ImmutableMap
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import androidx.biometric.BiometricManager
import advicedata.RequestFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.advertisement.AdvertisementsFlowFactory
import app.alerts.RequestAlertDataByEmailUseCase
import app.api.ApiCallAdapter
import app.config.service.AppConfigurationServiceRemote
import app.configuration.AppConfigurationRepositoryImpl as AppConfigurationRepository
import app.contacts.CanInviteProtectorUseCaseImpl
import app.contacts.SendProtectorInvitationUseCase
import datacollection.ConsentSyncUseCaseImpl
import datacollection.ConsentUseCaseImpl
import datacollection.SaveSettingsUseCaseImpl
import datacollection.ToolsConfiguredUseCaseImpl
import app.onboarding.GetNextOnboardingScreenUseCaseImpl
import app.poi.PoiRepository
import app.poi.remote.PoiServiceRemote
import app.scheduling.AdditionalTriggersWorkerScheduler
import app.scheduling.UpdateInstructionUseCase
import app.sector.SectorServiceRemote
import app.sectors.OnSectorSelectedUseCaseImpl
import app.sectors.RequestSectorByLocationUseCaseImpl
import app.password.PasswordStrengthCalculator
import app.user2.ChangeUserPasswordUseCaseImpl as ChangePasswordUseCaseImpl
import app.user2.ModifyUserUseCaseImpl
import app.user2.RequestNewPasswordUseCaseImpl
import app.user2.StoredUserValidator
import app.user2.SynchronizeUserDataUseCaseImpl
import app.user2.UpdateDisplayNameUseCaseImpl
import app.user2.UserAccountCreationUseCaseImpl
import app.weblinks.WebLinkResources
import authentication.BiometricAvailabilityCheck
import data.sectors.CountriesRepository
import helplines.HelplinesRepository
import location2.AndroidLocationService
import sellemex.SelleMexFlowFactory
import app.questions.QuestionsAndDiscussionRepository
import fr.sytabex.account.ui.account.AccountViewModel
import fr.sytabex.account.ui.dialogs.confirmaccount.ConfirmAccountDialogViewModel
import fr.sytabex.account.ui.dialogs.deleteaccount.DeleteAccountDialogViewModel
import fr.sytabex.account.ui.dialogs.logout.LogOutDialogViewModel
import fr.sytabex.account.ui.dialogs.brirora.BriroRaDialogViewModel
import fr.sytabex.alerts.ui.AlertListsPagerViewModel
import fr.sytabex.alerts.ui.AlertsHistoryViewModel
import fr.sytabex.alerts.ui.dialogs.dataexportnotallowed.DataExportNotAllowedDialogViewModel
import fr.sytabex.alerts.ui.dialogs.delete.DeleteAlertDialogViewModel
import fr.sytabex.alerts.ui.dialogs.download.DownloadAlertDialogViewModel
import fr.sytabex.app_elles.data.viewmodel.user.UserViewModel
import fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterViewModel
import fr.sytabex.app_elles.ui.welcome.WelcomeViewModel
import fr.sytabex.appelles.beacon.ui.GalvoRaViewModel
import fr.sytabex.appelles.beacon.ui.BeaconViewModel
import fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel
import fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel
import fr.sytabex.contacts.ui.ContactsActivityViewModel
import fr.sytabex.contacts.ui.contactpicker.ContactPickerViewModel
import fr.sytabex.contacts.ui.dialogs.accept.AcceptRelationshipViewModel
import fr.sytabex.contacts.ui.dialogs.delete.DeleteRelationshipViewModel
import fr.sytabex.contacts.ui.dialogs.garveTia.GarveTiaViewModel
import fr.sytabex.contacts.ui.dialogs.reject.RejectRelationshipViewModel
import fr.sytabex.contacts.ui.dialogs.relationshipsmanagementnotallowed.RelationshipManagementNotAllowedViewModel
import fr.sytabex.contacts.ui.lists.ContactsListsPagerViewModel
import fr.sytabex.contacts.ui.lists.ContactsListsViewModel
import fr.sytabex.contacts.ui.lists.protectedcontacts.ProtectedContactsViewModel
import fr.sytabex.contacts.ui.lists.protectors.ProtectorsViewModel
import fr.sytabex.contacts.ui.zenmevex.ZenmeVexViewModel
import fr.sytabex.contacts.ui.protectorinvitation.ProtectorInvitationViewModel
import fr.sytabex.home.ui.HomeScreenViewModel
import fr.sytabex.home.ui.SelleMexViewModel
import fr.sytabex.home.ui.emergencyServices.EmergencyServicesViewModel
import fr.sytabex.map.ui.GallaVioViewModel
import fr.sytabex.onboarding.OnBoardingViewModel
import fr.sytabex.onboarding.finish.FinishViewModel
import fr.sytabex.onboarding.login.LoginViewModel
import fr.sytabex.onboarding.signup.SignUpViewModel
import fr.sytabex.password.ui.changepassword.ChangePasswordViewModel
import fr.sytabex.password.ui.dialogs.reset.RequestNewPasswordViewModel
import fr.sytabex.professionalservices.viewmodels.ProfessionalServicesViewModel
import fr.sytabex.sectorresources.ui.advices.AdvicesViewModel
import fr.sytabex.sectorresources.ui.helplines.HelplinesViewModel
import fr.sytabex.sectorresources.ui.questionsanddiscussion.QuestionsAndDiscussionViewModel
import fr.sytabex.sectorresources.ui.weblinks.WebLinksViewModel
import fr.sytabex.sectors.ui.SectorSelectorViewModel
import fr.sytabex.sectors.ui.SectorViewModel
import fr.sytabex.settings.ui.accessories.components.dialogs.IgnoreBatteryOptimizationForAccessoryDialogViewModel
import fr.sytabex.settings.ui.legal.LegalViewModel
import fr.sytabex.settings.ui.main.SettingsMainViewModel
import fr.sytabex.settings.ui.privacy.PrivacyViewModel
import fr.sytabex.settings.ui.privacy.authentication.AuthenticationViewModel
import fr.sytabex.settings.ui.privacy.datacollection.DataCollectionViewModel
import fr.sytabex.settings.ui.sociallinks.SocialViewModel
import fr.sytabex.settings.ui.triggers.TriggerModesViewModel

/**
 * Only singletonComponent and savedStateHandle are properties, because suppliers read them back
 * through factory. activityComponent is a plain constructor parameter and reaches code only
 * through the copy handed to each supplier. The same singletonComponent object is passed to every
 * supplier, so inside get() singletonComponent and factory.singletonComponent name one object, and
 * choosing either changes nothing. A single handle serves every view model this factory builds
 * that takes a SavedStateHandle.
 */
class AppViewModelFactory(
    val singletonComponent: AppComponent2,
    activityComponent: AppComponent,
    val savedStateHandle: SavedStateHandle,
) : ViewModelFactoryBase() {
    /**
     * The last argument picks the branch of ViewModelSupplier.get() that builds the instance. It
     * must be the branch for the class this field is registered under in providers. Indices run 0
     * to 55 in the alphabetical order of the view model names, except 10, which builds
     * PasswordStrengthCalculator for passwordStrengthCalculatorProvider. Each supplier receives this
     * factory while it is still being built. That works because get() reads savedStateHandle and
     * passwordStrengthCalculatorProvider only when called, so no get() may run during construction.
     */
    val acceptRelationshipViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 0)
    /**
     * Index 1 builds AccountViewModel. It is one of five view models, at indices 1, 12, 30, 39 and
     * 49, that take this factory's savedStateHandle, so all of them read and write the same handle
     * object.
     */
    val accountViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 1)
    /**
     * Index 2 wraps bookmarksStore and session in a RequestFactory. Indices 24, 41 and 53 build
     * their repositories from the same two dependencies, and index 34 pairs bookmarksStore with a
     * remote service instead of the session.
     */
    val advicesViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 2)
    val alertListsPagerViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 3)
    val alertTransmitterViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 4)
    val alertsHistoryViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 5)
    val authenticationViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 6)
    /**
     * Indices 7 and 8 build GalvoRaViewModel and BeaconViewModel from a createBeaconRepository()
     * call and the beacon address store. Each branch makes its own createBeaconRepository() call,
     * and index 8 adds the analytics service as its first argument.
     */
    val galvoRaViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 7)
    val beaconViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 8)
    /**
     * Index 9 calls passwordStrengthCalculatorProvider.get(), and that field is declared below
     * this one. The order is harmless only while no supplier's get() runs from a field
     * initializer, because at that point passwordStrengthCalculatorProvider would still be null.
     */
    val changePasswordViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 9)
    /**
     * The index skips from 9 to 11 here. If 10 were given to a view-model field, that field would
     * hand out a PasswordStrengthCalculator under a view model's key, because the erased cast in
     * get() does not check the type.
     */
    val confirmAccountDialogViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 11)
    val contactPickerViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 12)
    val contactsActivityViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 13)
    val contactsListsPagerViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 14)
    val contactsListsViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 15)
    val dataCollectionViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 16)
    val dataExportNotAllowedDialogViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 17)
    val deleteAccountDialogViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 18)
    val deleteAlertDialogViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 19)
    /**
     * Indices 0, 12, 20, 30, 42, 44, 49 and 54 are the branches whose get() reads
     * activityComponent. Every other branch uses only singletonComponent and the factory. Index 20
     * takes its alert dependency from activityComponent.alertProvider, while index 19 uses
     * singletonComponent.alertService.
     */
    val deleteRelationshipViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 20)
    val downloadAlertDialogViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 21)
    val emergencyServicesViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 22)
    val finishViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 23)
    val helplinesViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 24)
    val homeScreenViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 25)
    /**
     * The field name leaves out ForAccessory, but the key registered for it is the full
     * IgnoreBatteryOptimizationForAccessoryDialogViewModel class name. Lookups go by that key, so
     * this field's name has no effect on them.
     */
    val ignoreBatteryOptimizationDialogViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 26)
    val garveTiaViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 27)
    val legalViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 28)
    val logOutDialogViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 29)
    /**
     * Index 30 takes PasswordStrengthCalculator and the saved-state handle from this factory, an
     * alerts controller from the static AppComponent2.provideAlertsController, and an initializer
     * from activityComponent.createInitializer().
     */
    val loginViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 30)
    val onBoardingViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 31)
    /**
     * Index 32 builds SelleMexViewModel, whose key sits in the fr.sytabex.home.ui package next to
     * HomeScreenViewModel. Both branches wrap the session in a flow factory.
     */
    val selleMexViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 32)
    val pairedWristbandViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 33)
    val gallaVioViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 34)
    val privacyViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 35)
    val professionalServicesViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 36)
    val protectedContactsViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 37)
    /**
     * Index 38 needs nothing but a request-time service, so ZenmeVexViewModel has the smallest
     * dependency set among the contacts view models.
     */
    val zenmeVexViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 38)
    val protectorInvitationViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 39)
    val protectorsViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 40)
    val questionsAndDiscussionViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 41)
    val rejectRelationshipViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 42)
    val relationshipManagementNotAllowedViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 43)
    val requestNewPasswordViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 44)
    /**
     * Index 45 builds BriroRaDialogViewModel around a ModifyUserUseCaseImpl that itself holds an
     * UpdateDisplayNameUseCaseImpl, so get() builds a two-level chain of use cases for one dialog.
     */
    val briroRaDialogViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 45)
    val sectorSelectorViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 46)
    val sectorViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 47)
    val settingsMainViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 48)
    /**
     * Index 49 is the largest assembly in get(). The change-password, login and sign-up suppliers
     * are the only three that read passwordStrengthCalculatorProvider, so all three receive the
     * same calculator instance.
     */
    val signUpViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 49)
    val socialViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 50)
    val triggerModesViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 51)
    val userViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 52)
    val webLinksViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 53)
    /**
     * Index 54 builds WelcomeViewModel from singletonComponent, activityComponent and
     * activityComponent.appComponent together. It is the only branch that reads the
     * unauthenticated Retrofit service.
     */
    val welcomeViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 54)
    /**
     * Index 55 is the highest branch in get(). A supplier given any index above it, or below 0,
     * reaches the else branch and throws AssertionError, but only when its get() is called and not
     * when the field is created.
     */
    val wristbandScannerViewModelProvider: ViewModelSupplier<ViewModel> = ViewModelSupplier(singletonComponent, activityComponent, this, 55)
    /**
     * PasswordStrengthCalculator is reached only through this field. Indices 9, 30 and 49 call
     * factory.passwordStrengthCalculatorProvider.get() instead of building index 10 themselves, so
     * the change-password, login and sign-up view models all go through the one DoubleCheck wrapper
     * this factory holds. It has no entry in providers, so no lookup by class name returns it. It is
     * declared last, which is fine because the other suppliers read it only inside get().
     */
    val passwordStrengthCalculatorProvider: Provider<PasswordStrengthCalculator> = DoubleCheck.provider(ViewModelSupplier<PasswordStrengthCalculator>(singletonComponent, activityComponent, this, 10))

    // Maps each view model's class name to the provider that builds it.
    override val providers: ImmutableMap<String, Provider<*>>
    get() {
        // 55 is the number of entries put below: indices 0 to 55 without 10. Adding or removing a
        // view model means changing the 55 together with its entry and its field.
        // This is a custom getter, so every read of providers builds a new map. The supplier
        // objects placed in it are the same fields each time.
        val providersMap = ImmutableMap.builderWithExpectedSize<String, Provider<*>>(55)
        // Keys are fully qualified class names typed as strings rather than taken from the class.
        // Moving or renaming a view model class leaves its entry under the old name until this
        // string is edited to match.
        providersMap.put("fr.sytabex.contacts.ui.dialogs.accept.AcceptRelationshipViewModel", acceptRelationshipViewModelProvider)
        providersMap.put("fr.sytabex.account.ui.account.AccountViewModel", accountViewModelProvider)
        providersMap.put("fr.sytabex.sectorresources.ui.advices.AdvicesViewModel", advicesViewModelProvider)
        providersMap.put("fr.sytabex.alerts.ui.AlertListsPagerViewModel", alertListsPagerViewModelProvider)
        providersMap.put("fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterViewModel", alertTransmitterViewModelProvider)
        providersMap.put("fr.sytabex.alerts.ui.AlertsHistoryViewModel", alertsHistoryViewModelProvider)
        providersMap.put("fr.sytabex.settings.ui.privacy.authentication.AuthenticationViewModel", authenticationViewModelProvider)
        // GalvoRaViewModel and BeaconViewModel share the beacon.ui package, so their keys differ
        // only in the simple class name.
        providersMap.put("fr.sytabex.appelles.beacon.ui.GalvoRaViewModel", galvoRaViewModelProvider)
        providersMap.put("fr.sytabex.appelles.beacon.ui.BeaconViewModel", beaconViewModelProvider)
        providersMap.put("fr.sytabex.password.ui.changepassword.ChangePasswordViewModel", changePasswordViewModelProvider)
        providersMap.put("fr.sytabex.account.ui.dialogs.confirmaccount.ConfirmAccountDialogViewModel", confirmAccountDialogViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.contactpicker.ContactPickerViewModel", contactPickerViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.ContactsActivityViewModel", contactsActivityViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.lists.ContactsListsPagerViewModel", contactsListsPagerViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.lists.ContactsListsViewModel", contactsListsViewModelProvider)
        providersMap.put("fr.sytabex.settings.ui.privacy.datacollection.DataCollectionViewModel", dataCollectionViewModelProvider)
        providersMap.put("fr.sytabex.alerts.ui.dialogs.dataexportnotallowed.DataExportNotAllowedDialogViewModel", dataExportNotAllowedDialogViewModelProvider)
        providersMap.put("fr.sytabex.account.ui.dialogs.deleteaccount.DeleteAccountDialogViewModel", deleteAccountDialogViewModelProvider)
        providersMap.put("fr.sytabex.alerts.ui.dialogs.delete.DeleteAlertDialogViewModel", deleteAlertDialogViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.dialogs.delete.DeleteRelationshipViewModel", deleteRelationshipViewModelProvider)
        providersMap.put("fr.sytabex.alerts.ui.dialogs.download.DownloadAlertDialogViewModel", downloadAlertDialogViewModelProvider)
        providersMap.put("fr.sytabex.home.ui.emergencyServices.EmergencyServicesViewModel", emergencyServicesViewModelProvider)
        providersMap.put("fr.sytabex.onboarding.finish.FinishViewModel", finishViewModelProvider)
        providersMap.put("fr.sytabex.sectorresources.ui.helplines.HelplinesViewModel", helplinesViewModelProvider)
        providersMap.put("fr.sytabex.home.ui.HomeScreenViewModel", homeScreenViewModelProvider)
        providersMap.put("fr.sytabex.settings.ui.accessories.components.dialogs.IgnoreBatteryOptimizationForAccessoryDialogViewModel", ignoreBatteryOptimizationDialogViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.dialogs.garveTia.GarveTiaViewModel", garveTiaViewModelProvider)
        providersMap.put("fr.sytabex.settings.ui.legal.LegalViewModel", legalViewModelProvider)
        providersMap.put("fr.sytabex.account.ui.dialogs.logout.LogOutDialogViewModel", logOutDialogViewModelProvider)
        // LoginViewModel and SignUpViewModel, which is registered further down, both map to
        // suppliers that take the shared calculator and handle. Swapping their provider fields
        // would still type-check, because every value is a Provider<*>.
        providersMap.put("fr.sytabex.onboarding.login.LoginViewModel", loginViewModelProvider)
        providersMap.put("fr.sytabex.onboarding.OnBoardingViewModel", onBoardingViewModelProvider)
        providersMap.put("fr.sytabex.home.ui.SelleMexViewModel", selleMexViewModelProvider)
        providersMap.put("fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel", pairedWristbandViewModelProvider)
        providersMap.put("fr.sytabex.map.ui.GallaVioViewModel", gallaVioViewModelProvider)
        providersMap.put("fr.sytabex.settings.ui.privacy.PrivacyViewModel", privacyViewModelProvider)
        providersMap.put("fr.sytabex.professionalservices.viewmodels.ProfessionalServicesViewModel", professionalServicesViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.lists.protectedcontacts.ProtectedContactsViewModel", protectedContactsViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.zenmevex.ZenmeVexViewModel", zenmeVexViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.protectorinvitation.ProtectorInvitationViewModel", protectorInvitationViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.lists.protectors.ProtectorsViewModel", protectorsViewModelProvider)
        providersMap.put("fr.sytabex.sectorresources.ui.questionsanddiscussion.QuestionsAndDiscussionViewModel", questionsAndDiscussionViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.dialogs.reject.RejectRelationshipViewModel", rejectRelationshipViewModelProvider)
        providersMap.put("fr.sytabex.contacts.ui.dialogs.relationshipsmanagementnotallowed.RelationshipManagementNotAllowedViewModel", relationshipManagementNotAllowedViewModelProvider)
        providersMap.put("fr.sytabex.password.ui.dialogs.reset.RequestNewPasswordViewModel", requestNewPasswordViewModelProvider)
        providersMap.put("fr.sytabex.account.ui.dialogs.brirora.BriroRaDialogViewModel", briroRaDialogViewModelProvider)
        providersMap.put("fr.sytabex.sectors.ui.SectorSelectorViewModel", sectorSelectorViewModelProvider)
        providersMap.put("fr.sytabex.sectors.ui.SectorViewModel", sectorViewModelProvider)
        providersMap.put("fr.sytabex.settings.ui.main.SettingsMainViewModel", settingsMainViewModelProvider)
        providersMap.put("fr.sytabex.onboarding.signup.SignUpViewModel", signUpViewModelProvider)
        providersMap.put("fr.sytabex.settings.ui.sociallinks.SocialViewModel", socialViewModelProvider)
        providersMap.put("fr.sytabex.settings.ui.triggers.TriggerModesViewModel", triggerModesViewModelProvider)
        providersMap.put("fr.sytabex.app_elles.data.viewmodel.user.UserViewModel", userViewModelProvider)
        providersMap.put("fr.sytabex.sectorresources.ui.weblinks.WebLinksViewModel", webLinksViewModelProvider)
        providersMap.put("fr.sytabex.app_elles.ui.welcome.WelcomeViewModel", welcomeViewModelProvider)
        // This is the final put. Guava's ImmutableMap keeps insertion order when iterated, so the
        // map lists its entries in the same order as the fields above.
        providersMap.put("fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel", wristbandScannerViewModelProvider)
    
        // buildOrThrow throws IllegalArgumentException if two put calls used the same key. A
        // copied line with an unchanged key therefore fails on the first read of providers,
        // instead of one entry silently replacing the other.
        return providersMap.buildOrThrow()
    }

    /**
     * Implements dagger.internal.Provider so that a supplier can be stored in providers or wrapped
     * by DoubleCheck. It keeps both components and the factory so that get() can draw on any of
     * them. Because of type erasure, the `as T` cast at the end of get() does no runtime check. A
     * supplier whose index builds the wrong type returns the object anyway, and the mismatch
     * surfaces only where a caller uses it as the expected type.
     */
    class ViewModelSupplier<T>(
        val singletonComponent: AppComponent2,
        val activityComponent: AppComponent,
        val factory: AppViewModelFactory,
        val providerIndex: Int
    ) : Provider<T> {
        // Builds the instance that matches this supplier's index.
        @Suppress("UNCHECKED_CAST")
        override fun get(): T = when (providerIndex) {
            // A view-model supplier builds a new instance on every call of get(), since only the
            // index-10 supplier is wrapped in DoubleCheck. Repeated calls here return distinct
            // AcceptRelationshipViewModel objects, each built with whatever
            // pushTokenProvider.get() returns at that time.
            0 -> {
                AcceptRelationshipViewModel(
                    activityComponent.pushTokenProvider.get()
                )
            }

            // The four arguments are positional and must follow AccountViewModel's constructor
            // order: analytics service, dispatcher provider, request-time service, then the
            // factory's saved-state handle.
            1 -> {
                AccountViewModel(
                    singletonComponent.analyticsService.get(),
                    singletonComponent.coroutinesDispatcherProvider.get(),
                    singletonComponent.createRequestTimeService(),
                    factory.savedStateHandle,
                )
            }

            // appComponent is a local alias for factory.singletonComponent, which is the same
            // object as singletonComponent. Both RequestFactory arguments come from it.
            2 -> {
                val appComponent = factory.singletonComponent
                AdvicesViewModel(
                    RequestFactory(
                        appComponent.bookmarksStore.get(),
                        appComponent.session.get(),
                    )
                )
            }

            // provideNotificationsHelper is called on AppComponent2 itself with singletonComponent
            // passed in, while createSessionState() is called on the instance. Both are evaluated
            // once per get().
            3 -> {
                AlertListsPagerViewModel(
                    singletonComponent.alertService.get(),
                    AppComponent2.provideNotificationsHelper(singletonComponent),
                    singletonComponent.createSessionState(),
                )
            }

            // The alert service comes through a provider's get(), but the sectors and request-time
            // services come from create methods. Whether those two are shared with other view
            // models is therefore decided inside AppComponent2.
            4 -> {
                AlertTransmitterViewModel(
                    singletonComponent.alertService.get(),
                    singletonComponent.createSectorsService(),
                    singletonComponent.createRequestTimeService(),
                )
            }

            // AlertsHistoryViewModel takes the analytics service first, then the request-time
            // service. The order matters because both are passed positionally.
            5 -> {
                AlertsHistoryViewModel(
                    singletonComponent.analyticsService.get(),
                    singletonComponent.createRequestTimeService(),
                )
            }

            // A new ApiCallAdapter is made around session.get() on every call, so no two
            // AuthenticationViewModel instances built here share an adapter object.
            6 -> {
                AuthenticationViewModel(
                    ApiCallAdapter(factory.singletonComponent.session.get()),
                )
            }

            // GalvoRaViewModel gets the beacon repository and address store without analytics,
            // unlike BeaconViewModel at index 8.
            7 -> {
                GalvoRaViewModel(
                    singletonComponent.createBeaconRepository(),
                    singletonComponent.beaconAddressStoreProvider.get(),
                )
            }

            // Calls createBeaconRepository() separately from index 7, so the two beacon view
            // models share a repository only if AppComponent2 returns the same one.
            8 -> {
                BeaconViewModel(
                    singletonComponent.analyticsService.get(),
                    singletonComponent.createBeaconRepository(),
                    singletonComponent.beaconAddressStoreProvider.get(),
                )
            }

            // createRequestTimeService() is called twice here, once for the use case and once for
            // the view model. The calculator comes from the factory's DoubleCheck provider, so it
            // is the instance that indices 30 and 49 also receive.
            9 -> {
                ChangePasswordViewModel(
                    factory.passwordStrengthCalculatorProvider.get(),
                    ChangePasswordUseCaseImpl(
                        singletonComponent.createRequestTimeService(),
                        singletonComponent.userServiceApiProvider.get(),
                    ),
                    singletonComponent.createRequestTimeService(),
                )
            }

            // Used only by passwordStrengthCalculatorProvider. No view-model field passes 10, and
            // PasswordStrengthCalculator is not a key in providers.
            10 -> PasswordStrengthCalculator()

            // ConfirmAccountDialogViewModel, like indices 17 and 43, takes the analytics service
            // and the user-service API, in that order.
            11 -> {
                ConfirmAccountDialogViewModel(
                    singletonComponent.analyticsService.get(),
                    singletonComponent.userServiceApiProvider.get(),
                )
            }

            // The session manager comes from activityComponent, not from singletonComponent. The
            // saved-state handle is the factory's, shared with the other four view models that
            // take one.
            12 -> {
                ContactPickerViewModel(
                    activityComponent.sessionManagerProvider.get(),
                    singletonComponent.createRequestTimeService(),
                    factory.savedStateHandle,
                )
            }

            // ContactsActivityViewModel takes the request-time service first and the user-service
            // API second.
            13 -> {
                ContactsActivityViewModel(
                    singletonComponent.createRequestTimeService(),
                    singletonComponent.userServiceApiProvider.get(),
                )
            }

            // newAnalyticsPresenter is a static call on AppComponent2 that takes the component.
            // Indices 27, 37, 39 and 40 call it the same way, each time once per get().
            14 -> {
                ContactsListsPagerViewModel(
                    AppComponent2.newAnalyticsPresenter(singletonComponent),
                )
            }

            // CanInviteProtectorUseCaseImpl is built inline with a fresh
            // createRequestTimeService() call and handed to the view model along with analytics.
            15 -> {
                ContactsListsViewModel(
                    singletonComponent.analyticsService.get(),
                    CanInviteProtectorUseCaseImpl(factory.singletonComponent.createRequestTimeService()),
                )
            }

            // Built from the inside out: ConsentSyncUseCaseImpl goes into SaveSettingsUseCaseImpl,
            // which goes into the view model. createSessionAuthenticator() is called three times,
            // once per level. Index 54 builds the same SaveSettingsUseCaseImpl chain.
            16 -> {
                DataCollectionViewModel(
                    singletonComponent.createSessionAuthenticator(),
                    SaveSettingsUseCaseImpl(
                        singletonComponent.createSessionAuthenticator(), 
                        ConsentSyncUseCaseImpl(
                            singletonComponent.firebaseAnalyticsEventsProvider.get(),
                            singletonComponent.bugReportingServiceProvider.get(),
                            singletonComponent.createSessionAuthenticator(),
                        )
                    )
                )
            }

            // DataExportNotAllowedDialogViewModel takes the same analytics-then-user-API pair as
            // index 11.
            17 -> {
                DataExportNotAllowedDialogViewModel(
                    singletonComponent.analyticsService.get(),
                    singletonComponent.userServiceApiProvider.get(),
                )
            }

            // StoredUserValidator takes eight dependencies positionally, among them alert,
            // bookmarks, notification and navigation services. Adding one means matching its
            // constructor order exactly.
            18 -> {
                DeleteAccountDialogViewModel(
                    StoredUserValidator(
                        singletonComponent.alertService.get(),
                        singletonComponent.analyticsService.get(),
                        singletonComponent.createBookmarksUseCase(),
                        singletonComponent.coroutinesDispatcherProvider.get(),
                        singletonComponent.notificationService.get(),
                        singletonComponent.screensNavigator.get(),
                        singletonComponent.createRequestTimeService(),
                        singletonComponent.userServiceApiProvider.get(),
                    )
                )
            }

            // Needs only the alert service. Compare index 20, which takes its alert dependency
            // from activityComponent instead.
            19 -> {
                DeleteAlertDialogViewModel(
                    singletonComponent.alertService.get(),
                )
            }

            // activityComponent.alertProvider supplies the one argument, so this branch depends on
            // the activity-scoped component rather than singletonComponent.
            20 -> {
                DeleteRelationshipViewModel(
                    activityComponent.alertProvider.get(),
                )
            }

            // The e-mail export use case gets the alert service and a request-time service through
            // factory.singletonComponent, while analytics goes to the view model directly.
            21 -> {
                DownloadAlertDialogViewModel(
                    singletonComponent.analyticsService.get(),
                    RequestAlertDataByEmailUseCase(
                        factory.singletonComponent.alertService.get(),
                        factory.singletonComponent.createRequestTimeService(),
                    ),
                )
            }

            // EmergencyServicesViewModel takes a sectors service from createSectorsService(), as
            // do indices 4, 22, 23, 31, 36, 46 and 47.
            22 -> {
                EmergencyServicesViewModel(
                    singletonComponent.createSectorsService(),
                )
            }

            // Request-time service first, then sectors service, both from singletonComponent
            // create methods.
            23 -> {
                FinishViewModel(
                    singletonComponent.createRequestTimeService(),
                    singletonComponent.createSectorsService(),
                )
            }

            // HelplinesRepository is built from bookmarksStore and session, the same pair used by
            // indices 2, 41 and 53.
            24 -> {
                HelplinesViewModel(
                    HelplinesRepository(
                        factory.singletonComponent.bookmarksStore.get(),
                        factory.singletonComponent.session.get(),
                    )
                )
            }

            // AdvertisementsFlowFactory wraps session.get(), the same pattern index 32 uses with
            // SelleMexFlowFactory.
            25 -> {
                HomeScreenViewModel(
                    AdvertisementsFlowFactory(singletonComponent.session.get()),
                    singletonComponent.alertService.get(),
                    singletonComponent.createRequestTimeService(),
                )
            }

            // Takes only analytics, like indices 28, 48 and 50.
            26 -> {
                IgnoreBatteryOptimizationForAccessoryDialogViewModel(
                    singletonComponent.analyticsService.get(),
                )
            }

            // GarveTiaViewModel receives both the analytics service and an analytics presenter
            // from newAnalyticsPresenter.
            27 -> {
                GarveTiaViewModel(
                    singletonComponent.analyticsService.get(),
                    AppComponent2.newAnalyticsPresenter(singletonComponent),
                )
            }

            // Analytics service only.
            28 -> {
                LegalViewModel(
                    singletonComponent.analyticsService.get(),
                )
            }

            // The logout use case comes whole from createLogOutUseCase(), so none of its parts are
            // assembled here.
            29 -> {
                LogOutDialogViewModel(
                    singletonComponent.createLogOutUseCase(),
                )
            }

            // The argument order is alerts controller, initializer, calculator, then handle. The
            // calculator is the shared DoubleCheck instance, not a new PasswordStrengthCalculator.
            30 -> {
                LoginViewModel(
                    AppComponent2.provideAlertsController(singletonComponent),
                    activityComponent.createInitializer(),
                    factory.passwordStrengthCalculatorProvider.get(),
                    factory.savedStateHandle,
                )
            }

            // GetNextOnboardingScreenUseCaseImpl takes the app wrapper, sectors service and
            // request-time service, all from singletonComponent create methods.
            31 -> {
                OnBoardingViewModel(
                    GetNextOnboardingScreenUseCaseImpl(
                        singletonComponent.createAppWrapper(),
                        singletonComponent.createSectorsService(),
                        singletonComponent.createRequestTimeService(),
                    )
                )
            }

            // SelleMexFlowFactory wraps session.get(), and the view model receives only that
            // factory.
            32 -> {
                SelleMexViewModel(
                    SelleMexFlowFactory(singletonComponent.session.get()),
                )
            }

            // wristbandStore.get() is also passed to index 55, so both wristband view models
            // receive whatever that provider returns.
            33 -> {
                PairedWristbandViewModel(
                    singletonComponent.analyticsService.get(),
                    singletonComponent.wristbandStore.get(),
                )
            }

            // The location service gets the application module through provideApplication and the app
            // wrapper from singletonComponent. Index 49 builds the same type from
            // activityComponent.appComponent.
            34 -> {
                // PoiServiceRemote uses authenticatedRetrofitService.get(), the same service index
                // 46 hands to SectorServiceRemote.
                GallaVioViewModel(
                    singletonComponent.analyticsService.get(),
                    AndroidLocationService(
                        ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.appModule),
                        singletonComponent.createAppWrapper(),
                    ),
                    PoiRepository(
                        factory.singletonComponent.bookmarksStore.get(),
                        PoiServiceRemote(factory.singletonComponent.authenticatedRetrofitService.get()),
                    ),
                )
            }

            // BiometricManager.from takes the application context that provideApplication returns
            // from appModule. The check object wraps that manager for the view model.
            35 -> {
                PrivacyViewModel(
                    singletonComponent.analyticsService.get(),
                    BiometricAvailabilityCheck(
                        BiometricManager.from(
                            ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.appModule),
                        )
                    ),
                )
            }

            // Receives session.get() directly rather than wrapped in a repository or flow factory,
            // and factory.singletonComponent is the same component as singletonComponent.
            36 -> {
                ProfessionalServicesViewModel(
                    factory.singletonComponent.session.get(),
                    singletonComponent.createSectorsService(),
                )
            }

            // Analytics presenter first, then request-time service.
            37 -> {
                ProtectedContactsViewModel(
                    AppComponent2.newAnalyticsPresenter(singletonComponent),
                    singletonComponent.createRequestTimeService(),
                )
            }

            // One request-time service is the only argument.
            38 -> {
                ZenmeVexViewModel(
                    singletonComponent.createRequestTimeService(),
                )
            }

            // SendProtectorInvitationUseCase is built through factory.singletonComponent, and the
            // view model also takes the shared saved-state handle.
            39 -> {
                ProtectorInvitationViewModel(
                    SendProtectorInvitationUseCase(
                        AppComponent2.newAnalyticsPresenter(factory.singletonComponent),
                        factory.singletonComponent.createRequestTimeService(),
                    ),
                    factory.savedStateHandle,
                )
            }

            // Only an analytics presenter is passed.
            40 -> {
                ProtectorsViewModel(
                    AppComponent2.newAnalyticsPresenter(singletonComponent),
                )
            }

            // The repository follows the bookmarksStore-and-session pattern of indices 2, 24 and
            // 53.
            41 -> {
                QuestionsAndDiscussionViewModel(
                    QuestionsAndDiscussionRepository(
                        factory.singletonComponent.bookmarksStore.get(),
                        factory.singletonComponent.session.get(),
                    )
                )
            }

            // The user service comes from activityComponent.userServiceProvider, not from the
            // userServiceApiProvider that index 43 reads.
            42 -> {
                RejectRelationshipViewModel(
                    activityComponent.userServiceProvider.get(),
                )
            }

            // Analytics service, then user-service API, matching indices 11 and 17.
            43 -> {
                RelationshipManagementNotAllowedViewModel(
                    singletonComponent.analyticsService.get(),
                    singletonComponent.userServiceApiProvider.get(),
                )
            }

            // Both dependencies of the use case come from activityComponent.appComponent rather
            // than singletonComponent, the same route index 49 uses for its use case.
            44 -> {
                RequestNewPasswordViewModel(
                    RequestNewPasswordUseCaseImpl(
                        activityComponent.appComponent.analyticsService.get(),
                        activityComponent.appComponent.userServiceApiProvider.get(),
                    ),
                )
            }

            // createRequestTimeService() is called three times: for UpdateDisplayNameUseCaseImpl,
            // for ModifyUserUseCaseImpl and for the view model.
            45 -> {
                BriroRaDialogViewModel(
                    ModifyUserUseCaseImpl(
                        singletonComponent.analyticsService.get(),
                        UpdateDisplayNameUseCaseImpl(singletonComponent.createRequestTimeService()),
                        singletonComponent.createRequestTimeService(),
                    ),
                    singletonComponent.createRequestTimeService(),
                )
            }

            // SectorSelectorViewModel gets four arguments: a countries repository over a remote
            // sector service, a sector-selected use case, a sectors service and a request-time
            // service.
            46 -> {
                SectorSelectorViewModel(
                    CountriesRepository(
                        SectorServiceRemote(
                            factory.singletonComponent.authenticatedRetrofitService.get(),
                        )
                    ),
                    OnSectorSelectedUseCaseImpl(
                        singletonComponent.analyticsService.get(),
                        singletonComponent.createSectorsRepository(),
                        singletonComponent.createRequestTimeService(),
                    ),
                    singletonComponent.createSectorsService(),
                    singletonComponent.createRequestTimeService(),
                )
            }

            // SectorViewModel takes only the sectors service.
            47 -> {
                SectorViewModel(
                    singletonComponent.createSectorsService(),
                )
            }

            // Analytics service only.
            48 -> {
                SettingsMainViewModel(
                    singletonComponent.analyticsService.get(),
                )
            }

            // The whole account-creation use case takes its dependencies from
            // activityComponent.appComponent and activityComponent. This includes its own
            // OnSectorSelectedUseCaseImpl and AndroidLocationService, which indices 46 and 34
            // build from singletonComponent instead. Only PasswordStrengthCalculator and the
            // saved-state handle come from the factory.
            49 -> {
                // UserAccountCreationUseCaseImpl takes five arguments in order: the
                // sector-selected use case, the location-based sector use case, an initializer,
                // the user-service API and analytics.
                SignUpViewModel(
                    UserAccountCreationUseCaseImpl(
                        OnSectorSelectedUseCaseImpl(
                            activityComponent.appComponent.analyticsService.get(),
                            activityComponent.appComponent.createSectorsRepository(),
                            activityComponent.appComponent.createRequestTimeService(),
                        ),
                        RequestSectorByLocationUseCaseImpl(
                            AndroidLocationService(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(activityComponent.appComponent.appModule),
                                activityComponent.appComponent.createAppWrapper(),
                            ),
                            activityComponent.appComponent.createSectorsService(),
                        ),
                        activityComponent.createInitializer(),
                        activityComponent.appComponent.userServiceApiProvider.get(),
                        activityComponent.appComponent.analyticsService.get(),
                    ),
                    factory.passwordStrengthCalculatorProvider.get(),
                    factory.savedStateHandle,
                )
            }

            // Analytics service only.
            50 -> {
                SocialViewModel(
                    singletonComponent.analyticsService.get(),
                )
            }

            // createAdditionalTriggersRepository() is called twice: once for the scheduler and once for the view
            // model.
            51 -> {
                // Arguments are analytics, a worker scheduler built from a triggers repository and
                // a preferences client, and a second triggers repository.
                TriggerModesViewModel(
                    singletonComponent.analyticsService.get(),
                    AdditionalTriggersWorkerScheduler(
                        singletonComponent.createAdditionalTriggersRepository(),
                        singletonComponent.createPreferencesClient(),
                    ),
                    singletonComponent.createAdditionalTriggersRepository(),
                )
            }

            // SynchronizeUserDataUseCaseImpl takes a sectors repository and its own request-time
            // service, separate from the one passed to the view model.
            52 -> {
                UserViewModel(
                    singletonComponent.createRequestTimeService(),
                    SynchronizeUserDataUseCaseImpl(
                        singletonComponent.createSectorsRepository(),
                        singletonComponent.createRequestTimeService(),
                    ),
                )
            }

            // WebLinkResources gets bookmarksStore and session through factory.singletonComponent,
            // the same component as singletonComponent.
            53 -> {
                WebLinksViewModel(
                    WebLinkResources(
                        factory.singletonComponent.bookmarksStore.get(),
                        factory.singletonComponent.session.get(),
                    )
                )
            }

            // The configuration repository combines AppConfigurationServiceRemote, built on the
            // unauthenticated Retrofit service, with the preferences store, both from
            // activityComponent.appComponent. The authenticated API and analytics come from
            // activityComponent providers.
            54 -> {
                WelcomeViewModel(
                    ConsentUseCaseImpl(
                        singletonComponent.createSessionAuthenticator(),
                        SaveSettingsUseCaseImpl(
                            singletonComponent.createSessionAuthenticator(),
                            ConsentSyncUseCaseImpl(
                                singletonComponent.firebaseAnalyticsEventsProvider.get(),
                                singletonComponent.bugReportingServiceProvider.get(),
                                singletonComponent.createSessionAuthenticator(),
                            ),
                        ),
                    ),
                    activityComponent.authenticatedApiProvider.get(),
                    UpdateInstructionUseCase(
                        AppConfigurationRepository(
                            AppConfigurationServiceRemote(
                                activityComponent.appComponent.unauthenticatedRetrofitService.get(),
                            ),
                            activityComponent.appComponent.preferencesStore.get(),
                        )
                    ),
                    activityComponent.analyticsProvider.get(),
                    ToolsConfiguredUseCaseImpl(singletonComponent.createSessionAuthenticator()),
                    singletonComponent.userServiceApiProvider.get(),
                )
            }

            // Receives the Application object itself from provideApplication, together with a
            // wristband repository and the wristband store.
            55 -> {
                WristbandScannerViewModel(
                    ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.appModule),
                    singletonComponent.createWristbandRepository(),
                    singletonComponent.wristbandStore.get(),
                )
            }

            else -> throw AssertionError(providerIndex)
        } as T
    }
}
