/*
 * Shows the service title in the top bar, or empty text until a service is loaded, tagged "title"
 * and exposed as a resource id for UI tests.
 */
package app.tellania.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import fr.sytabex.appelles.core.model.resources.TellaNia

@Composable
fun TitleContent(tellaNia: State<TellaNia?>) {
    Text(
        tellaNia.value?.title ?: "",
        Modifier.semantics(mergeDescendants = false, properties = TitleSemantics.INSTANCE).testTag("title"),
    )
}
