/*
 * Holds the activity-retained bindings: each public provider wraps a ComponentProvider in
 * DoubleCheck, so the first get() builds the object and later calls return it. ComponentProvider
 * picks what to build from an integer id, pulling repositories and data sources from AppComponent2
 * and sometimes from this component's own providers. LoginUseCaseImpl is built fresh on each
 * request, and every SubComponent receives both graphs.
 */
package app.di

import app.auth.AuthRepositoryImpl
import app.beacon.BeaconStateMonitor
import app.beacon.StateBeaconMonitorImpl
import app.beacon2.BeaconDetector
import app.beacon2.BeaconDetectorImpl
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import app.contacts.AcceptDaltaVoUseCase
import app.contacts.AcceptDaltaVoUseCaseImpl
import app.contacts.DeleteDaltaVoUseCase
import app.contacts.DeleteDaltaVoUseCaseImpl
import app.contacts.DeviceContactsSource
import app.contacts.GetDeviceContactsUseCase
import app.contacts.RejectDaltaVoUseCase
import app.contacts.RejectDaltaVoUseCaseImpl
import app.scheduling.FirstScreenInstructionUseCase
import app.scheduling.TermsApprovalInstructionUseCase
import app.scheduling.FirstScreenInstructionUseCase as FirstScreenInstructionUseCaseImpl
import app.scheduling.TermsApprovalInstructionUseCase as TermsApprovalInstructionUseCaseImpl
import dagger.hilt.android.ActivityRetainedLifecycle
import app.user2.LoginUseCaseImpl
import dagger.internal.DoubleCheck
import dagger.internal.Provider

/**
 * appComponent is the parent graph, passed to every ComponentProvider and to each SubComponent.
 */
public class AppComponent(
  val appComponent: AppComponent2,
) : ComponentBase() {
  /**
   * Holds this instance under a separate name, handed to SubComponent as its parent in
   * newActivityComponentBuilder.
   */
  private val self: AppComponent = this

  /**
   * DoubleCheck memoizes the first get(), so id 0 yields one RetainedLifecycleImpl for the whole
   * component.
   */
  public val retainedLifecycleProvider: Provider<ActivityRetainedLifecycle> = DoubleCheck.provider(
      ComponentProvider<ActivityRetainedLifecycle>(appComponent, this, 0)
  )

  /**
   * Id 2; this scoped detector is also fed into the id 1 beacon state monitor, so both see one
   * BeaconDetectorImpl.
   */
  public val beaconDetectorProvider: Provider<BeaconDetector> = DoubleCheck.provider(
      ComponentProvider<BeaconDetector>(appComponent, this, 2)
  )

  /**
   * Id 1 builds StateBeaconMonitorImpl only when get() first runs after construction, reading
   * beaconDetectorProvider at that point, so declaration order here does not matter.
   */
  public val beaconStateMonitorProvider: Provider<BeaconStateMonitor> = DoubleCheck.provider(
      ComponentProvider<BeaconStateMonitor>(appComponent, this, 1)
  )

  /**
   * Ids 3, 5 and 6 each call createAccountRepository once, at their first get().
   */
  public val acceptDaltaVoUseCaseProvider: Provider<AcceptDaltaVoUseCase> =
      DoubleCheck.provider(
      ComponentProvider<AcceptDaltaVoUseCase>(appComponent, this, 3)
  )

  /**
   * Id 4 builds DeviceContactsSource from the application object of appModule; the cast in get()
   * relies on DeviceContactsSource being a GetDeviceContactsUseCase.
   */
  public val getDeviceContactsUseCaseProvider: Provider<GetDeviceContactsUseCase> =
      DoubleCheck.provider(
      ComponentProvider<GetDeviceContactsUseCase>(appComponent, this, 4)
  )

  public val deleteDaltaVoUseCaseProvider: Provider<DeleteDaltaVoUseCase> =
      DoubleCheck.provider(
      ComponentProvider<DeleteDaltaVoUseCase>(appComponent, this, 5)
  )

  public val rejectDaltaVoUseCaseProvider: Provider<RejectDaltaVoUseCase> =
      DoubleCheck.provider(
      ComponentProvider<RejectDaltaVoUseCase>(appComponent, this, 6)
  )

  /**
   * Id 7 is built from AppComponent2.create(appComponent) and id 8 from createRequestTimeService,
   * which setShowErrorUseCase also uses for its users repository.
   */
  public val firstScreenInstructionUseCaseProvider: Provider<FirstScreenInstructionUseCase> =
      DoubleCheck.provider(
      ComponentProvider<FirstScreenInstructionUseCase>(appComponent, this, 7)
  )

  public val termsApprovalInstructionUseCaseProvider: Provider<TermsApprovalInstructionUseCase> =
      DoubleCheck.provider(
      ComponentProvider<TermsApprovalInstructionUseCase>(appComponent, this, 8)
  )

  // The names the view-model graph uses for the bindings above.
  public val pushTokenProvider: Provider<AcceptDaltaVoUseCase> get() = acceptDaltaVoUseCaseProvider
  /**
   * Each alias getter returns the field itself rather than a new provider, so an alias and its
   * original name share one memoized instance.
   */
  public val userServiceProvider: Provider<RejectDaltaVoUseCase> get() = rejectDaltaVoUseCaseProvider
  public val alertProvider: Provider<DeleteDaltaVoUseCase> get() = deleteDaltaVoUseCaseProvider
  public val sessionManagerProvider: Provider<GetDeviceContactsUseCase> get() = getDeviceContactsUseCaseProvider
  public val authenticatedApiProvider: Provider<TermsApprovalInstructionUseCase> get() = termsApprovalInstructionUseCaseProvider
  public val analyticsProvider: Provider<FirstScreenInstructionUseCase> get() = firstScreenInstructionUseCaseProvider

  /**
   * createInitializer and setShowErrorUseCase are the same path; neither is scoped, so each call
   * returns a new LoginUseCaseImpl.
   */
  public fun createInitializer(): LoginUseCaseImpl = setShowErrorUseCase()

  /**
   * This returns the scoped retained lifecycle, so every call gives the same instance.
   */
  override fun retainedLifecycle(): ActivityRetainedLifecycle = retainedLifecycleProvider.get()

  /**
   * Each call makes a new SubComponent over the same two graphs, so the retained bindings above
   * are shared across the activity components built here.
   */
  override fun newActivityComponentBuilder(): SubComponent = SubComponent(appComponent, self)

  /**
   * Gathers six dependencies, fetching most through appComponent and building AuthRepositoryImpl
   * directly, then passes them to LoginUseCaseImpl in constructor order.
   */
  public fun setShowErrorUseCase(): LoginUseCaseImpl {
    val analyticsService = appComponent.analyticsService.get()
    // A new AuthRepositoryImpl per call, separate from the one ServiceInjector builds.
    val authRepository = AuthRepositoryImpl()
    val authContract = appComponent.initializeAlertServiceUseCase.get()
    val sectorsRepository = appComponent.createSectorsRepository()
    val usersRepository = appComponent.createRequestTimeService()
    val deviceInfoManager = appComponent.userService.get()
    return LoginUseCaseImpl(analyticsService, authRepository, authContract, sectorsRepository,
        usersRepository, deviceInfoManager)
  }

  /**
   * Creates the binding identified by [providerId].
   */
  public class ComponentProvider<T>(
    private val appComponent: AppComponent2,
    private val component: AppComponent,
    private val providerId: Int,
  ) : Provider<T> {

    /**
     * Maps the id to a concrete type and casts it to T unchecked; the cast is erased, so a wrong
     * id for a provider's type parameter only fails where the caller uses the result. For example,
     * id 2 returns BeaconDetectorImpl whatever T is.
     */
    override fun get(): T {
      when (providerId) {
        0 -> return RetainedLifecycleImpl() as T

        // Pulls the detector from the component's scoped provider rather than building case 2
        // again, so the monitor and beaconDetectorProvider share one instance.
        1 -> return StateBeaconMonitorImpl(AppComponent2.createBeaconDataSource(appComponent),
            component.beaconDetectorProvider.get()) as T

        2 -> return BeaconDetectorImpl() as T

        3 -> return AcceptDaltaVoUseCaseImpl(AppComponent2.createAccountRepository(appComponent)) as T

        4 -> return DeviceContactsSource(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule)) as T

        5 -> return DeleteDaltaVoUseCaseImpl(AppComponent2.createAccountRepository(appComponent)) as T

        6 -> return RejectDaltaVoUseCaseImpl(AppComponent2.createAccountRepository(appComponent)) as T

        7 -> return FirstScreenInstructionUseCaseImpl(AppComponent2.create(appComponent)) as T

        // Id 8 takes createRequestTimeService; any id outside 0 to 8 reaches the else branch below
        // and throws AssertionError carrying that id.
        8 -> return TermsApprovalInstructionUseCaseImpl(appComponent.createRequestTimeService()) as T

        else -> throw AssertionError(providerId)
      }
    }
  }
}
