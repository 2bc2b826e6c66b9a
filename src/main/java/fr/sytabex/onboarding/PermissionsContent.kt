/*
 * Composable route content showing the permissions screen; its next action asks the view model for
 * the screen after PERMISSIONS.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import onboarding.permissions.PermissionsScreen

class PermissionsContent(
    private val activity: OnBoardingActivity
) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) = PermissionsScreen(
        onNext = ShowPermissionsAction(activity)
    )
}
