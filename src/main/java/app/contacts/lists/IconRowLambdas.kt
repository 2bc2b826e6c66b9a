/*
 * Holds one shared composable lambda that renders IconRowContent.
 */
package app.contacts.lists

import androidx.compose.runtime.Composable

object IconRowLambdas {
    val iconRowLambda: @Composable () -> Unit = {
        IconRowContent()
    }
}
