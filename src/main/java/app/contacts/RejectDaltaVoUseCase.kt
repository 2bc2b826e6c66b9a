/*
 * Declares the reject use case as a suspend call taking RejectParams and returning Unit.
 * RejectParams wraps one DaltaVo and bases equality, hashing and its printed form on that value
 * alone.
 */
package app.contacts

import app.usecase.SuspendParamCall
import fr.sytabex.appelles.core.model.users.DaltaVo

public interface RejectDaltaVoUseCase : SuspendParamCall<Unit, RejectDaltaVoUseCase.RejectParams> {
    public class RejectParams(public val relationship: DaltaVo) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RejectParams) return false
            if (this.relationship != other.relationship) return false
            return true
        }

        /**
         * Returns the relationship's own hash, so two params that are equal also hash alike.
         */
        override fun hashCode(): Int {
            var result = this.relationship.hashCode()
            return result
        }

        override fun toString(): String {
            return "Params(daltaVo=" + this.relationship + ')'
        }
    }
}
