/*
 * A no-argument function object that, when invoked, hands its stored relationship to the delete
 * callback.
 */
package app.contacts.relationships

import fr.sytabex.appelles.core.model.users.DaltaVo

class DeleteRelationshipAction(val relationship: DaltaVo,
                               val onDeleteClick: (DaltaVo) -> Unit):() -> Unit {

    override fun invoke() {
        onDeleteClick(relationship)
    }
}
