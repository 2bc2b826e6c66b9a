/*
 * Provides the back-arrow icon as a stored composable lambda, created once with this object and
 * reused on every recomposition. The navigate-back string labels the icon for screen readers.
 */
package app.tellania.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.material3.Icon
import androidx.compose.ui.res.stringResource

object ServicesComposables {
    @JvmField
    val contentLambda: @Composable () -> Unit = { BackButtonIconContent() }

    private object BackButtonIconContent {
        @Composable
        operator fun invoke() {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                stringResource(R.string.navigate_back_description)
            )
        }
    }
}
