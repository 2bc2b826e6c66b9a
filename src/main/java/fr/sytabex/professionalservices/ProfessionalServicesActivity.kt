/*
 * Hosts the professional services screens in Compose: a navigation host with a list and a details
 * route, built by ProfessionalServicesNavGraph, inside a dynamic Material theme. The activity
 * listens to destination changes to log screen views, attaching itself to the nav controller when
 * the effect enters composition and detaching on disposal. A nullable string state shared with the
 * nav graph acts as an error signal: while it holds an email address, an alert dialog shows it,
 * and both dismissing and pressing OK clear it through ClearErrorAction. The nav graph reaches the
 * injected services through the activity reference.
 */
package fr.sytabex.professionalservices

import analytics.AnalyticsEvents
import app.navigation2.Destination
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.sync.ui.BaseActivity
import app.support.FeedbackSender
import callbacks.ValueCallback
import javax.inject.Inject
import app.navigation.ScreensNavigator
import professionalservicedetails.BeaconFactory
import colorscheme.DynamicMaterialTheme

class ProfessionalServicesActivity :
    BaseActivity(),
    NavController.OnDestinationChangedListener {
    /**
     * Looked up through EntryPointAccessors.fromActivity in the details route to obtain the
     * BeaconFactory provider.
     */
    interface ViewModelFactoryProvider {
        fun getBeaconFactory(): BeaconFactory.BeaconFactoryProvider
    }

    /**
     * These lateinit fields are read by the nav graph callbacks, so they must be injected before
     * any screen action runs.
     */
    @Inject
    lateinit var screensNavigator: ScreensNavigator

    @Inject
    lateinit var externalContentService: ValueCallback

    @Inject
    lateinit var emailService: FeedbackSender

    @Inject
    lateinit var analyticsService: AnalyticsEvents

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // remember keeps the error across recompositions of this content, but not across
            // recreation of the activity.
            val errorState = remember { mutableStateOf<String?>(null) }

            DynamicMaterialTheme {
                val navController = rememberNavController()
                // Keyed on navController, so a new controller gets the listener, and the listener
                // is removed when the effect leaves composition.
                DisposableEffect(navController) {
                    navController.addOnDestinationChangedListener(this@ProfessionalServicesActivity)
                    onDispose {
                        navController.removeOnDestinationChangedListener(this@ProfessionalServicesActivity)
                    }
                }
                NavHost(
                    navController = navController,
                    startDestination = "list",
                    builder = ProfessionalServicesNavGraph(errorState, navController, this@ProfessionalServicesActivity),
                )
                // The dialog shows only while the state is non-null, with the stored value as its
                // text; the nav graph sets it to the email address that no mail app could handle.
                errorState.value?.let { emailAddress ->
                    AlertDialog(
                        onDismissRequest = ClearErrorAction(errorState),
                        confirmButton = {
                            TextButton(onClick = ClearErrorAction(errorState)) {
                                Text(stringResource(android.R.string.ok))
                            }
                        },
                        text = { Text(emailAddress) },
                    )
                }
            }
        }
    }

    /**
     * Logs a screen view for the list and details destinations.
     */
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        // Destinations without a route, and routes other than these two, log nothing.
        destination.route?.let { route ->
            when {
                route == "list" -> {
                    analyticsService.trackScreenView(
                        javaClass.simpleName,
                        Destination.PROFESSIONAL_SERVICES,
                    )
                }
                // A prefix match is used because the route is the pattern
                // "details/{tellaNiaId}", not a concrete path.
                route.startsWith("details") -> {
                    analyticsService.trackScreenView(
                        javaClass.simpleName,
                        Destination.PROFESSIONAL_SERVICE,
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Fallback details id used when the route argument is not an integer.
         */
        const val defaultIndex = 0
    }
}
