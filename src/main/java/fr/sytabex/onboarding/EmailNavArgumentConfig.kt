/*
 * Configures the email navigation argument as a string that defaults to empty, so the login and
 * signup routes can be opened without an email.
 */
package fr.sytabex.onboarding

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object EmailNavArgumentConfig : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.defaultValue = ""
        navArgument.type = NavType.StringType
    }
}
