/*
 * Hosts the home screen: onCreate sets the Compose content, reruns UpdateSelectedSectorOnStart on
 * each start, may begin an in-app review and requests location when fine location is granted.
 * onResume requests any missing required permissions; once all are granted it launches
 * ActivateVeldaLiaIfNeeded and re-requests location until the first fix. That first fix also
 * launches it, sets locationUpdatesReceived and unregisters the callback. The injected services
 * are read by this package's click handlers and actions.
 */
package fr.sytabex.home.ui

import analytics.AnalyticsEvents
import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import alert.AlertStarter
import app.home.AdvertisementsRepository
import app.alert.PlaybackController
import app.alert.AuthContract
import app.coroutines.CoroutinesDispatcherProvider
import app.launches.AppLaunchesCounter
import app.location.GuardedLocationSender
import app.navigation.ScreensNavigator
import app.navigation2.Destination
import app.permission.Permissions
import app.sectors.UpdateSelectedSectorUseCaseImpl
import usecases.OnGoingAlertPageOpener
import usecases.AlertsHistoryPageOpener
import colorscheme.DynamicMaterialTheme
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.play.core.review.ReviewManagerFactory
import app.sync.ui.BaseActivity
import home.callbacks.ActivateVeldaLiaIfNeeded
import home.callbacks.ReviewFlowListener
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeActivity : BaseActivity() {

  @Inject
  lateinit var screensNavigator: ScreensNavigator

  @Inject
  lateinit var authContract: AuthContract

  @Inject
  lateinit var alertService: PlaybackController

  @Inject
  lateinit var analyticsService: AnalyticsEvents

  @Inject
  lateinit var coroutinesDispatcherProvider: CoroutinesDispatcherProvider

  @Inject
  lateinit var openAlertsHistoryPageUseCase: AlertsHistoryPageOpener

  @Inject
  lateinit var openOnGoingAlertPageUseCase: OnGoingAlertPageOpener

  @Inject
  lateinit var advertisementService: AdvertisementsRepository

  @Inject
  lateinit var emergencyRepository: AlertStarter

  @Inject
  lateinit var emergencyDeafService: GuardedLocationSender

  @Inject
  lateinit var appLaunchesCounter: AppLaunchesCounter

  @Inject
  lateinit var updateSelectedSectorUseCase: UpdateSelectedSectorUseCaseImpl

  /**
   * Set just before the review request; as an instance field it is false again in each new
   * activity.
   */
  @JvmField
  var reviewRequested: Boolean = false

  /**
   * Assigned first in onCreate; requestLocationUpdates, the callback and onPause all read it
   * afterwards.
   */
  lateinit var fusedLocationClient: FusedLocationProviderClient

  /**
   * Gets results on the main looper and starts ActivateVeldaLiaIfNeeded on the io dispatcher in
   * its own CoroutineScope.
   */
  val locationCallback = object : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
      CoroutineScope(coroutinesDispatcherProvider.io).launch { ActivateVeldaLiaIfNeeded(this@HomeActivity)() }
      // A single location fix is enough, further updates are not needed
      locationUpdatesReceived = true
      // With updates removed and the flag set, onResume no longer re-requests them.
      fusedLocationClient.removeLocationUpdates(this)
    }
  }

  /**
   * Callers check permissions first (fine location in onCreate, all required ones in onResume), so
   * the lint check is suppressed; the request asks for balanced-power accuracy every 10000 ms.
   */
  @SuppressLint("MissingPermission")
  fun requestLocationUpdates() {
    val priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
    val locationRequest = LocationRequest.Builder(priority, 10000L).build()
    fusedLocationClient.requestLocationUpdates(
      locationRequest,
      locationCallback,
      Looper.getMainLooper()
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

    // Requested here once the location permission is granted; onResume's granted path asks again
    // until a fix arrives.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      requestLocationUpdates()
    }

    setContent {
      DynamicMaterialTheme {
        HomeContentLambda(this).invoke()
      }
    }

    lifecycleScope.launch {
      // Runs the block each time the activity reaches STARTED and cancels it when it stops.
      repeatOnLifecycle(Lifecycle.State.STARTED) {
        UpdateSelectedSectorOnStart(this@HomeActivity)
      }
    }

    // Ask for an in-app review only on the selected launch counts
    if (!reviewRequested) {
      val reviewLaunchCounts = AppLaunchesCounter.counts
      if (appLaunchesCounter.count() in reviewLaunchCounts) {
        reviewRequested = true
        val reviewManager = ReviewManagerFactory.create(this)
        val reviewFlow = reviewManager.requestReviewFlow()
        val listener = ReviewFlowListener(reviewManager, this)
        // ReviewFlowListener gets the request's completion whether it succeeds or fails.
        reviewFlow.addOnCompleteListener(listener)
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // Updates stop while paused; onResume restarts them only if no fix has arrived.
    fusedLocationClient.removeLocationUpdates(locationCallback)
  }

  override fun onResume() {
    super.onResume()

    // Tracked on every resume, before the permission loop that may return early.
    analyticsService.trackScreenView("HomeActivity", Destination.HOME)

    val permissionsToRequest = mutableListOf<String>()
    val missingPermissions = Permissions.requiredPermissions()
    for (permission in missingPermissions) {
      val checkResult = ContextCompat.checkSelfPermission(this, permission)
      if (checkResult == PackageManager.PERMISSION_GRANTED) continue
      val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
      if (shouldShow) {
        // A denied permission that needs a rationale ends onResume here: nothing is requested, and
        // neither ActivateVeldaLiaIfNeeded nor location updates are started.
        return
      }
      permissionsToRequest.add(permission)
    }

    if (permissionsToRequest.isNotEmpty()) {
      // Example: with A granted and B denied without a rationale, only B is requested, with code
      // 1000; the else branch waits for a resume with everything granted.
      ActivityCompat.requestPermissions(this, permissionsToRequest.toTypedArray(), 1000)
    } else {
      CoroutineScope(coroutinesDispatcherProvider.io).launch { ActivateVeldaLiaIfNeeded(this@HomeActivity)() }
      if (!locationUpdatesReceived) {
        requestLocationUpdates()
      }
    }
  }

  var locationUpdatesReceived = false
}
