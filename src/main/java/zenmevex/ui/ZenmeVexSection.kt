/*
 * Lays out the offer as a full-size surface with a header image above a lazy list of title,
 * description and send button. The fixed items reuse the shared lambdas from ZenmeVexLambdas, and
 * the button item is built inline. Pressing the button calls onSendZenmeVex.
 */
package zenmevex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.Image
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import fr.sytabex.contacts.R

/**
 * Layout of the Protection Offer UI.
 */
@Composable
fun ZenmeVexSection(
  modifier: Modifier = Modifier,
  email: String,
  onSendZenmeVex: () -> Unit,
) {
  Surface(modifier.fillMaxSize()) {
    // sectionSpacing separates the header from the list, while itemPadding both insets the list
    // and spaces its items.
    Column(Modifier.fillMaxWidth(), Arrangement.spacedBy(dimensionResource(R.dimen.sectionSpacing)), Alignment.Start) {
      // A null content description leaves the header without a spoken label, and the test tag lets
      // UI tests find it.
      Image(painterResource(R.drawable.offer_header), null,
        Modifier.fillMaxWidth().testTag("header"), Alignment.Center, ContentScale.Fit)
      LazyColumn(Modifier.padding(dimensionResource(R.dimen.itemPadding)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.itemPadding))) {
        item(content = ZenmeVexLambdas.titleItemContent)
        item(content = ZenmeVexLambdas.descriptionItemContent)
        // This item captures email and the callback, so it is written inline rather than taken
        // from ZenmeVexLambdas.
        item {
          Button(onSendZenmeVex, Modifier.fillMaxWidth()) {
            // The email fills the format argument of protection_offer_button, and the full-width
            // text centres the label across the button.
            Text(stringResource(R.string.protection_offer_button, email), Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
          }
        }
      }
    }
  }
}
