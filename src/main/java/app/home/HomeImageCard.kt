/*
 * Builds a clickable home-screen card. The URL overload loads a remote image with Coil and passes
 * it as content to the slot overload. The slot overload places that content above an action button
 * inside a Material card. The card and the button call the same onClick, and the card exposes the
 * button role and an optional description to accessibility services.
 */
package app.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
fun HomeImageCard(
    modifier: Modifier = Modifier,
    imageUrl: String,
    buttonText: String? = null,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // Delegates to the slot overload and passes the image as its trailing content lambda.
    HomeImageCard(
        modifier = modifier,
        buttonText = buttonText,
        contentDescription = contentDescription,
        onClick = onClick,
    ) {
        // The image fills the width at a 1.91:1 ratio and is cropped to fit, so a 382 dp wide card
        // gets a 200 dp tall image. Load failures are handed to AdLoadErrorLogger.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl)
                .build(),
            contentDescription = contentDescription,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.91f),
            onError = AdLoadErrorLogger,
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
fun HomeImageCard(
    modifier: Modifier = Modifier,
    buttonText: String? = null,
    contentDescription: String? = null,
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The whole card is clickable and also holds a button wired to the same onClick, so tapping
    // either one triggers the same action.
    Card(
        modifier = modifier
            .clickable { onClick() }
            .semantics {
                role = Role.Button
                // A description is set only when one is given; otherwise the card sets none of its
                // own.
                if (contentDescription != null) {
                    this.contentDescription = contentDescription
                }
            }
            .testTag("homeImageCard"),
        colors = CardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            disabledContainerColor = Color.Unspecified,
            disabledContentColor = Color.Unspecified,
        ),
    ) {
        // SpaceBetween keeps the content at the top and the button at the bottom whenever the
        // column has spare height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            content()

            Button(
                onClick = onClick,
                modifier = Modifier.padding(dimensionResource(id = R.dimen.lreId_margin_default)),
                colors = if (isSystemInDarkTheme()) {
                    ButtonDefaults.buttonColors()
                } else {
                    ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        contentColor = MaterialTheme.colorScheme.primary,
                    )
                },
            ) {
                ButtonLabelContent(buttonText)
            }
        }
    }
}
