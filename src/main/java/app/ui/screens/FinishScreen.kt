/*
 * Lays out a screen where a scrollable list fills all the height left above a single button
 * aligned to the end, and pressing that button calls onFinishClicked. The list rows come from
 * ListContent, which is handed the enclosing ColumnScope so the logo row can use column alignment.
 * The button carries SemanticsInit and the "finishButton" test tag so UI tests can find it by
 * resource id.
 */
package app.ui.screens


import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Suppress("FunctionName")
@Composable
fun FinishButton(
    modifier: Modifier = Modifier,
    onFinishClicked: () -> Unit,
) {
    Scaffold { paddingValues ->
        Column(
            modifier = modifier
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
                .fillMaxHeight(),
        ) {
            // weight(1f) gives the list all the height the button does not use, so the button
            // stays at the bottom even when the rows overflow and scroll.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Inside the LazyColumn builder the receiver is LazyListScope, so the outer
                // Column's scope has to be passed explicitly with this@Column.
                ListContent(this@Column)
            }
            Button(
                onClick = onFinishClicked,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(bottom = 8.dp)
                    .semantics(properties = SemanticsInit)
                    .testTag("finishButton"),
                content = ItemLambdas.buttonLabel,
            )
        }
    }
}
