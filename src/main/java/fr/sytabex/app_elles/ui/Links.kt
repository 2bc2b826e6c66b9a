package fr.sytabex.app_elles.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import application.BaseApplication
import fr.sytabex.app_elles.viewmodels.AlertViewModel
import fr.sytabex.app_elles.viewmodels.UserViewModel
import navigation.Screen

/**
 * The watch app's screens: Home shows the user's state and the SOS button, Alert the ongoing
 * alert. The app goes to Alert while the phone publishes an alert and back to Home when it ends.
 * The activity hears every destination change.
 */
@Composable
fun Links(activity: MainActivity) {
    val navController = rememberNavController()
    DisposableEffect(navController) {
        navController.addOnDestinationChangedListener(activity)
        onDispose { navController.removeOnDestinationChangedListener(activity) }
    }
    val factory = (activity.application as BaseApplication).component.viewModelFactory
    val userViewModel: UserViewModel = viewModel(factory = factory)
    val alertViewModel: AlertViewModel = viewModel(factory = factory)
    val alertCount by alertViewModel.alertCountFlow.collectAsState()

    NavHost(navController = navController, startDestination = Screen.Home.route) {
        composable(Screen.Home.route) { HomeScreen(userViewModel, alertViewModel) }
        composable(Screen.Alert.route) { AlertScreen(alertViewModel) }
    }

    val inAlert = alertCount > 0
    LaunchedEffect(inAlert) {
        if (inAlert) {
            navController.navigate(Screen.Alert.route) { launchSingleTop = true }
        } else {
            navController.popBackStack(Screen.Home.route, inclusive = false)
        }
    }
}
