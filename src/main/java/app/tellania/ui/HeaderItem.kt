/*
 * Shows the service's header image across the full width, loading headerUrl asynchronously through
 * Coil. The bundled professional_services_header drawable is shown while the image loads and again
 * if the load fails, and a failure is also logged.
 */
package app.tellania.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import coil.compose.AsyncImage
import coil.request.ImageRequest
import fr.sytabex.appelles.core.model.resources.TellaNia

@Composable
fun HeaderItem(service: TellaNia) {
    // Tagged "header" and exposed as a resource id so UI tests can locate the image.
    val modifier = Modifier.fillMaxWidth()
        .semantics(mergeDescendants = false, properties = HeaderSemantics2.INSTANCE)
        .testTag("header")
    val request = ImageRequest.Builder(LocalContext.current).data(service.headerUrl).build()
    // A null contentDescription makes accessibility services treat the image as decorative.
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        placeholder = painterResource(R.drawable.professional_services_header),
        error = painterResource(R.drawable.professional_services_header),
        onError = LoadErrorLogger(),
        contentScale = ContentScale.FillWidth,
    )
}
