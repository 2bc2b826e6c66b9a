package app.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The contents of [SearchField]: its placeholder text and its leading search icon. */
object SearchFieldComposables {
    val placeholder: @Composable () -> Unit = { Text(stringResource(R.string.search_contact_hint)) }

    val leadingIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, contentDescription = null) }
}
