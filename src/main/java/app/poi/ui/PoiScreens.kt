/*
 * Renders a point of interest from a PoiResource as stacked Compose sections. PoiSheet is the full
 * entry point: it lays out PoiDetail (image, title, subtitle, action buttons, types, phone and
 * website), then PoiContactDetails, SocialLinks and a footer, and hands each the same Poi and the
 * caller's callbacks. No state is held here, and every click is passed up through the optional
 * lambdas, so a null lambda turns the matching click into a no-op. Sections with nothing to show
 * return early and emit nothing, and InfoRow is the shared building block that hides blank values.
 */
package app.poi.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.resources.bookmarks.PoiResource
import fr.sytabex.map.data.PoiSocialNetwork as ShareTarget
import coil.compose.AsyncImage
import coil.request.ImageRequest
import fr.sytabex.appelles.R
import fr.sytabex.appelles.core.model.resources.Poi

/**
 * Shows the header part of a place. The Poi is read once from poiResource and shared with every
 * child, while the whole resource goes to PoiContactSection. onFavorite reaches PoiContactSection
 * under the name onBookmark, and onEmail, onWebsite and onDirections are only forwarded there. The
 * name and subtitle each show only when they are not blank.
 */
@Composable
fun PoiDetail(
    modifier: Modifier = Modifier,
    poiResource: PoiResource,
    onCall: ((Poi) -> Unit)? = null,
    onEmail: ((Poi) -> Unit)? = null,
    onWebsite: ((Poi) -> Unit)? = null,
    onDirections: ((Poi) -> Unit)? = null,
    onFavorite: ((Poi, Boolean) -> Unit)? = null,
    onShare: ((Poi, ShareTarget?) -> Unit)? = null,
) {
    val poi = poiResource.poi

    Surface(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header with image
            if (poi.imageUrl != null) {
                // Loads the remote image with a 100 ms crossfade. The same placeholder drawable is
                // shown while loading and after a failure, so an unreachable URL looks like a
                // place without an image.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(poi.imageUrl)
                        .crossfade(100)
                        .build(),
                    contentDescription = "Place's logo",
                    placeholder = painterResource(R.drawable.poi_logo_placeholder),
                    error = painterResource(R.drawable.poi_logo_placeholder),
                    onError = { },
                    contentScale = ContentScale.Inside
                )
            } else {
                // Without an image URL, the placeholder fills the width in a fixed 100 dp band.
                // The remote image instead keeps its own size under ContentScale.Inside.
                Image(
                    painter = painterResource(R.drawable.poi_logo_placeholder),
                    contentDescription = "Place's logo",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp),
                    contentScale = ContentScale.Fit
                )
            }

            // Title
            poi.name?.takeIf { it.isNotBlank() }?.let { name ->
                Text(
                    text = name,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineLarge
                )
            }

            // Subtitle (optional)
            poi.subtitle?.takeIf { it.isNotBlank() }?.let { subtitle ->
                Text(
                    text = subtitle,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium
                )
            }

            // Action buttons (call, website, etc.)
            PoiContactSection(
                poiResource = poiResource,
                onCall = onCall,
                onEmail = onEmail,
                onWebsite = onWebsite,
                onDirections = onDirections,
                onBookmark = onFavorite,
            )

            // POI Types
            PoiTypeRow(
                poiTypes = poi.types ?: emptyList()
            )

            // Contact details
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The phone row is drawn only when the number is not blank, and its click hands
                // the whole Poi to onCall.
                InfoRow(R.string.poi_phone, poi.phone) {
                    onCall?.invoke(poi)
                }
                // A null share target stands for the website. The reservation link has its row in
                // PoiContactDetails.
                InfoRow(R.string.poi_website, poi.website) {
                    // This click goes through onShare, not onWebsite, so a caller must handle a
                    // null target in its share callback to open the site.
                    onShare?.invoke(poi, null)
                }
            }
        }
    }
}

@Composable
fun PoiContactDetails(
    modifier: Modifier = Modifier,
    poi: Poi,
    onCall: ((Poi) -> Unit)? = null,
) {
    // The section appears only if at least one of address, city or zipcode is set. A place with
    // only a phone or a reservation link skips it entirely, so those two rows are not shown here
    // either.
    if (poi.address.isNullOrBlank() &&
        poi.city.isNullOrBlank() &&
        poi.zipcode.isNullOrBlank()
    ) {
        return
    }

    Surface(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each InfoRow hides itself when its value is null or blank. For example, a place with
            // only a city shows a single label and value pair.
            InfoRow(R.string.address, poi.address)
            InfoRow(R.string.city, poi.city)
            InfoRow(R.string.zipcode, poi.zipcode)
            InfoRow(R.string.phone, poi.phone)
            // The reservation link row calls this function's onCall. PoiSheet fills that parameter
            // with onOpenDetails, so inside the sheet this click goes to the details callback
            // rather than the call callback.
            InfoRow(R.string.poi_link, poi.reservationLink) {
                onCall?.invoke(poi)
            }
        }
    }
}

/**
 * Emits a bold label and its value as two sibling Texts with no wrapper, so they stack only inside
 * a Column-like parent such as the ones in this file. Nothing is emitted for a null or blank
 * value, whatever onClick is.
 */
@Composable
fun InfoRow(
    labelResId: Int,
    value: String?,
    onClick: (() -> Unit)? = null
) {
    if (!value.isNullOrBlank()) {
        Text(
            text = stringResource(labelResId),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        // Only rows given a click handler become clickable. Without one, the value falls back to
        // plain body text.
        if (onClick != null) {
            // Clickable values are highlighted with the primary color
            Text(
                text = value,
                modifier = Modifier.clickable { onClick() },
                style = MaterialTheme.typography.titleMedium.copy(
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
            )
        } else {
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Full-size sheet for one place. The same onShare reaches both PoiDetail and SocialLinks.
 * SocialLinks declares a non-null target, and a function taking ShareTarget? is accepted there
 * because function parameter types are contravariant.
 */
@Composable
fun PoiSheet(
    modifier: Modifier = Modifier,
    poiResource: PoiResource,
    onCall: ((Poi) -> Unit)? = null,
    onEmail: ((Poi) -> Unit)? = null,
    onWebsite: ((Poi) -> Unit)? = null,
    onDirections: ((Poi) -> Unit)? = null,
    onFavorite: ((Poi, Boolean) -> Unit)? = null,
    onShare: ((Poi, ShareTarget?) -> Unit)? = null,
    onOpenDetails: ((Poi) -> Unit)? = null,
    onDismiss: ((Poi) -> Unit)? = null,
) {
    val poi = poiResource.poi

    Surface(modifier = modifier.fillMaxSize()) {
        // The nested-scroll interop connection lets scroll gestures from this Compose content
        // reach a View-based nested-scrolling parent that hosts the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .nestedScroll(rememberNestedScrollInteropConnection()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The Column has only horizontal padding, so this spacer gives the first section its
            // top gap.
            Spacer(modifier = Modifier.height(8.dp))

            // Main content
            PoiDetail(
                poiResource = poiResource,
                onCall = onCall,
                onEmail = onEmail,
                onWebsite = onWebsite,
                onDirections = onDirections,
                onFavorite = onFavorite,
                onShare = onShare,
            )

            // onOpenDetails is bound to this section's onCall parameter, which only the
            // reservation link row uses.
            PoiContactDetails(
                poi = poi,
                onCall = onOpenDetails
            )

            SocialLinks(
                poi = poi,
                onShare = onShare
            )

            // Modifier, poi and onDismiss are passed positionally, so their order must match
            // PoiFooter's parameter order.
            PoiFooter(
                Modifier.padding(vertical = 16.dp),
                poi,
                onDismiss
            )
        }
    }
}

/**
 * Shows one icon per social field that is not blank, in the order Facebook, Instagram, Twitter,
 * LinkedIn, centred in a Row. If all four are blank it emits nothing. Each click passes the Poi
 * and the matching ShareTarget to onShare. The field values are only tested for blankness here and
 * are never passed on, so the callback must read the link from the Poi itself.
 */
@Composable
fun SocialLinks(
    modifier: Modifier = Modifier,
    poi: Poi,
    onShare: ((Poi, ShareTarget) -> Unit)? = null,
) {
    if (poi.facebook.isNullOrBlank() &&
        poi.twitter.isNullOrBlank() &&
        poi.linkedIn.isNullOrBlank() &&
        poi.instagram.isNullOrBlank()
    ) {
        return
    }

    Surface(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            if (!poi.facebook.isNullOrBlank()) {
                PoiIconButton(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    iconResId = R.drawable.ic_facebook,
                    contentDescription = "Facebook icon",
                    onClick = { onShare?.invoke(poi, ShareTarget.Facebook) }
                )
            }

            if (!poi.instagram.isNullOrBlank()) {
                PoiIconButton(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    iconResId = R.drawable.ic_instagram,
                    contentDescription = "Instagram icon",
                    onClick = { onShare?.invoke(poi, ShareTarget.Instagram) }
                )
            }

            if (!poi.twitter.isNullOrBlank()) {
                PoiIconButton(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    iconResId = R.drawable.ic_twitter,
                    contentDescription = "Twitter icon",
                    onClick = { onShare?.invoke(poi, ShareTarget.Twitter) }
                )
            }

            if (!poi.linkedIn.isNullOrBlank()) {
                PoiIconButton(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    iconResId = R.drawable.ic_linkedin,
                    contentDescription = "LinkedIn icon",
                    onClick = { onShare?.invoke(poi, ShareTarget.LinkedIn) }
                )
            }
        }
    }
}

/**
 * A 60 by 60 dp image that acts as a button. The caller's modifier is applied before the size and
 * click modifiers, so padding from SocialLinks sits outside both the 60 dp box and the clickable
 * area.
 */
@Composable
fun PoiIconButton(
    modifier: Modifier = Modifier,
    iconResId: Int,
    contentDescription: String?,
    onClick: () -> Unit,
) {
    Image(
        painter = painterResource(iconResId),
        contentDescription = contentDescription,
        modifier = modifier
            .height(60.dp)
            .width(60.dp)
            .clickable { onClick() },
        contentScale = ContentScale.Fit
    )
}
