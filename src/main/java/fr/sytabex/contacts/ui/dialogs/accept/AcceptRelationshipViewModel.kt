/*
 * Holds only the accept use case for other code to call, with no state or logic of its own.
 */
package fr.sytabex.contacts.ui.dialogs.accept

import androidx.lifecycle.ViewModel
import app.contacts.AcceptDaltaVoUseCase

class AcceptRelationshipViewModel(
    val acceptDaltaVoUseCase: AcceptDaltaVoUseCase,
) : ViewModel()
