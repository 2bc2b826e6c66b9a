/*
 * Configures a navigation argument as a string that defaults to empty when the route omits it.
 */
package fr.sytabex.onboarding

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object EmailNavArgBuilder :
    (NavArgumentBuilder) -> Unit {
    override fun invoke(it: NavArgumentBuilder) {
        it.defaultValue = ""
        it.type = NavType.StringType
    }
}
