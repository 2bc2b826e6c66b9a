/*
 * Binds one relationship to a delete callback as a no-argument function, so a button's onClick
 * fires the callback with that relationship.
 */
package protectors.ui

import fr.sytabex.appelles.core.model.users.DaltaVo

class DeleteRelationshipAction(
    private val relationship: DaltaVo,
    private val onDeleteClick: (DaltaVo) -> Unit
): () -> Unit {
    override fun invoke() {
        onDeleteClick(relationship)
    }
}
