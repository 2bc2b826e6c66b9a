/*
 * Holds the fixed parts of the professional services screen as stored composable lambdas: the top
 * bar title, the back icon, and the header and subtitle items of the lazy list. Each lambda
 * delegates to a private object with an invoke operator, so every lambda instance is created once
 * with this holder and reused on each recomposition. @JvmField exposes each lambda to Java callers
 * as a plain static field rather than through a getter.
 */
package app.tellania.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics

object ServiceListComposables {
    @JvmField
    val titleLambda: @Composable () -> Unit = { TitleContent() }

    private object TitleContent {
        @Composable
        operator fun invoke() {
            // Title text tagged "title" for UI tests and announced as a heading through
            // ActionSemantics.
            Text(
                stringResource(R.string.professional_services_title),
                Modifier
                    .semantics(properties = ActionSemantics)
                    .testTag("title")
            )
        }
    }

    @JvmField
    val backIconLambda: @Composable () -> Unit = { NavigationIconContent() }

    private object NavigationIconContent {
        @Composable
        operator fun invoke() {
            // The navigate-back string gives screen readers a label for the back arrow.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                stringResource(R.string.navigate_back_description)
            )
        }
    }

    @JvmField
    val headerItemLambda: @Composable LazyItemScope.() -> Unit = { HeaderItemContent() }

    private object HeaderItemContent {
        @Composable
        operator fun invoke() {
            // The null content description leaves the image decorative for screen readers, while
            // HeaderSemantics still marks it as a heading; FillWidth scales it to the full width
            // and keeps its aspect ratio.
            Image(
                painterResource(R.drawable.professional_services_header),
                null,
                Modifier
                    .fillMaxWidth()
                    .semantics(properties = HeaderSemantics)
                    .testTag("header"),
                contentScale = ContentScale.FillWidth
            )
        }
    }

    @JvmField
    val subtitleItemLambda: @Composable LazyItemScope.() -> Unit = { SubtitleItemContent() }

    private object SubtitleItemContent {
        @Composable
        operator fun invoke() {
            // Padding uses the shared item_spacing dimension on every side, and ListSemantics
            // marks this subtitle as a heading above the cards.
            Text(
                stringResource(R.string.professional_services_subtitle),
                Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.item_spacing))
                    .semantics(properties = ListSemantics)
                    .testTag("subtitle"),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
