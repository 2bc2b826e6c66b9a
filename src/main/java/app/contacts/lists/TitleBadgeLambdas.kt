/*
 * Shared lambdas for the contacts title text and, with a BoxScope receiver, the badge text.
 */
package app.contacts.lists

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object TitleBadgeLambdas {
    val titleLambda: @Composable () -> Unit = {
        TitleContent()
    }

    // Contenu d'un BadgedBox
    val badgeLambda: @Composable BoxScope.() -> Unit = {
        BadgeContent()
    }
}
