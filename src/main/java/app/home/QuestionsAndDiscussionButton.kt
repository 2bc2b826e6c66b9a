/*
 * Shows the questions and discussion button on the home screen only while its view model reports a
 * non-empty list of resources. QuestionsAndDiscussionButton reads the model's state flow and hands
 * the list to QuestionsAndDiscussionButtonContent, which holds the visibility rule, so the content
 * can be driven by a plain list in tests.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.home
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.resources.bookmarks.QuestionsAndDiscussionResource
import app.ui.common.TextButton
import fr.sytabex.sectorresources.R
import fr.sytabex.sectorresources.ui.questionsanddiscussion.QuestionsAndDiscussionViewModel

@Composable
fun QuestionsAndDiscussionButton(
    modifier: Modifier = Modifier,
    model: QuestionsAndDiscussionViewModel = hiltViewModel(),
    onClick: () -> Unit,
) {
    // Takes the current value of a lifecycle-aware collection, so a new list from the model
    // triggers recomposition and re-runs the emptiness check.
    val questionsAndDiscussionState = model.state.collectAsStateWithLifecycle().value
    QuestionsAndDiscussionButtonContent(
        modifier = modifier,
        resources = questionsAndDiscussionState,
        onClick = onClick
    )
}

@Composable
fun QuestionsAndDiscussionButtonContent(
    modifier: Modifier = Modifier,
    resources: List<QuestionsAndDiscussionResource>,
    onClick: () -> Unit,
) {
    if (resources.isNotEmpty()) {
        // testTagsAsResourceId exposes the tag to UI Automator as a resource id, and the icon is
        // tinted with the theme's onPrimary color.
        TextButton(
            modifier = modifier
                .semantics { testTagsAsResourceId = true }
                .testTag("homeButtonQuestionsAndDiscussions"),
            iconRes = R.drawable.ic_home_questions_and_discussion,
            text = stringResource(R.string.home_button_questions_discussions),
            onClick = onClick,
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary)
        )
    }
}
