/*
 * Keeps one composable lambda instance that renders SubtitleContent.
 */
package app.contacts.lists

import androidx.compose.runtime.Composable

object SubtitleLambdas {
    val subtitleLambda: @Composable () -> Unit = {
        SubtitleContent()
    }
}
