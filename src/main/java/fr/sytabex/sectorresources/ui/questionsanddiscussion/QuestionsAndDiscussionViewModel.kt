/*
 * Exposes the repository's resources as a state the activity collects; the repository stays public
 * so the activity can reach its bookmark store.
 */
package fr.sytabex.sectorresources.ui.questionsanddiscussion

import app.questions.QuestionsAndDiscussionRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

@Suppress("MaxLineLength")
@HiltViewModel
class QuestionsAndDiscussionViewModel @Inject constructor(val dependencies: QuestionsAndDiscussionRepository) : ViewModel() {
    /**
     * Eager sharing starts collecting at creation; the list stays empty until the first emission.
     */
    val state = dependencies
        .questionAndDiscussionResources
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            emptyList()
        )
}
