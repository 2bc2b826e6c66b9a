/*
 * Declares the delete use case as a suspend call taking DeleteParams and returning Unit. Two
 * DeleteParams are equal exactly when their relationships are equal, and hashCode follows the same
 * value.
 */
package app.contacts

import app.usecase.SuspendParamCall
import fr.sytabex.appelles.core.model.users.DaltaVo

public interface DeleteDaltaVoUseCase : SuspendParamCall<Unit, DeleteDaltaVoUseCase.DeleteParams> {
    public class DeleteParams(public val relationship: DaltaVo) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is DeleteParams) {
                return this.relationship == other.relationship
            }
            return false
        }

        override fun hashCode(): Int {
            return this.relationship.hashCode()
        }

        override fun toString(): String {
            return "Params(daltaVo=" + this.relationship + ')'
        }
    }
}
