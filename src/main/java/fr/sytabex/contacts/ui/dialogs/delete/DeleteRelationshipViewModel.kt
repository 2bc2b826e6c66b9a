/*
 * Holds only the delete use case for other code to call, with no state or logic of its own.
 */
package fr.sytabex.contacts.ui.dialogs.delete

import androidx.lifecycle.ViewModel
import app.contacts.DeleteDaltaVoUseCase

class DeleteRelationshipViewModel(
    val deleteDaltaVoUseCase: DeleteDaltaVoUseCase,
) : ViewModel()
