/*
 * Holds only the reject use case for other code to call, with no state or logic of its own.
 */
package fr.sytabex.contacts.ui.dialogs.reject

import androidx.lifecycle.ViewModel
import app.contacts.RejectDaltaVoUseCase

class RejectRelationshipViewModel(
    val rejectDaltaVoUseCase: RejectDaltaVoUseCase,
) : ViewModel()
