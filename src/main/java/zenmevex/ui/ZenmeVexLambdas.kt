/*
 * Holds the item bodies that ZenmeVexSection passes to its LazyColumn: the offer title and
 * description, read from string resources in bodyMedium. As object vals, each lambda is built once
 * and reused on every recomposition.
 */
package zenmevex.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import fr.sytabex.contacts.R

/**
 * Composable lambdas of the fixed items of [ZenmeVexSection].
 */
object ZenmeVexLambdas {
  val titleItemContent: @Composable LazyItemScope.() -> Unit = {
    Text(stringResource(R.string.protection_offer_title), style = MaterialTheme.typography.bodyMedium)
  }
  /**
   * Same style as the title, set apart only by bold weight.
   */
  val descriptionItemContent: @Composable LazyItemScope.() -> Unit = {
    Text(stringResource(R.string.protection_offer_description), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
  }
}
