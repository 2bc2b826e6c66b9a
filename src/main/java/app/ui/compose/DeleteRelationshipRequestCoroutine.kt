/*
 * Runs the delete use case for one relationship and routes its outcome to exactly one of the two
 * callbacks.
 */
package app.ui.compose

import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.ui.dialogs.delete.DeleteRelationshipViewModel
import app.contacts.DeleteDaltaVoUseCase

suspend fun DeleteRelationshipRequestCoroutine(
  model: DeleteRelationshipViewModel,
  relationship: DaltaVo,
  onError: (Throwable) -> Unit,
  onRelationDeleted: () -> Unit,
) {
  model.deleteDaltaVoUseCase.execute(DeleteDaltaVoUseCase.DeleteParams(relationship))
    .exceptionOrNull()
    .apply {
      // A null exception means success, so onRelationDeleted fires. Any failure's Throwable goes
      // to onError instead.
      when (this) {
        null -> onRelationDeleted.invoke()
        else -> {
          onError(this)
        }
      }
    }
}
