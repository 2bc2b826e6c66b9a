/*
 * Hosts a Compose navigation graph with two routes, the account screen and the change-password
 * screen, and logs a screen view each time the controller lands on either one. The activity itself
 * is the destination listener: it is added while the NavController is in composition and removed
 * when it leaves. analyticsService must be set before the first destination change, or reading the
 * lateinit throws.
 */
package fr.sytabex.account.ui

import analytics.AnalyticsEvents
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.DisposableEffect
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.account.ui.AccountScreen
import app.changepassword.support.ChangePassword
import app.navigation.ScreensNavigator
import app.navigation2.Destination
import app.sync.ui.BaseActivity
import colorscheme.DynamicMaterialTheme

/**
 * The user's account: the account form with its dialogs, and the change-password form it opens.
 */
class AccountActivity : BaseActivity(), NavController.OnDestinationChangedListener {

    lateinit var analyticsService: AnalyticsEvents

    lateinit var screensNavigator: ScreensNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DynamicMaterialTheme {
                val navController = rememberNavController()
                // Keyed on navController, so the listener is added again only for a new
                // controller. onDispose removes it, so a discarded controller does not keep the
                // activity.
                DisposableEffect(navController) {
                    navController.addOnDestinationChangedListener(this@AccountActivity)
                    onDispose { navController.removeOnDestinationChangedListener(this@AccountActivity) }
                }
                NavHost(navController = navController, startDestination = ACCOUNT_ROUTE) {
                    composable(ACCOUNT_ROUTE) {
                        AccountScreen(
                            onBack = { finish() },
                            onChangePasswordClick = { navController.navigate(CHANGE_PASSWORD_ROUTE) },
                        )
                    }
                    composable(CHANGE_PASSWORD_ROUTE) {
                        // Popping returns to the account route, which calls onDestinationChanged
                        // again and logs another account screen view.
                        ChangePassword(onBack = { navController.popBackStack() })
                    }
                }
            }
        }
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        when (destination.route) {
            ACCOUNT_ROUTE -> analyticsService.trackScreenView("AccountActivity", Destination.ACCOUNT)
            CHANGE_PASSWORD_ROUTE -> analyticsService.trackScreenView("AccountActivity", Destination.PASSWORD_CHANGE)
        }
    }

    private companion object {
        const val ACCOUNT_ROUTE = "account"
        const val CHANGE_PASSWORD_ROUTE = "change_password"
    }
}
