/*
 * Rejects a pending DaltaVo request. A missing parameter fails through
 * AppendHelper.missingParams(), and any status other than PENDING fails with
 * InvalidRelationshipStatus. Otherwise the repository sets the status to REJECTED, and its Result
 * is returned unchanged.
 */
package app.contacts

import app.model.AngelRelationshipStatus
import app.angel.DaltaVoRepository
import app.angel.DaltaVoRepositoryImpl
import app.serialization.AppendHelper
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

/**
 * Cas d'utilisation de rejet au sein d'un protecteur d'une demande de relation de type "ange gardien"
 */
class RejectDaltaVoUseCaseImpl(
    repository: DaltaVoRepositoryImpl
) : RejectDaltaVoUseCase {

    private val repository: DaltaVoRepository = repository

    override suspend fun execute(params: RejectDaltaVoUseCase.RejectParams?): Result<Unit> {
        return if (params?.relationship == null) {
            AppendHelper.missingParams()
        } else {
            val relationship = params.relationship
            // A request that has already left PENDING cannot be rejected again through this call.
            if (relationship.status != AngelRelationshipStatus.PENDING)
                Result.failure(AppEllesDomainErrors.InvalidRelationshipStatus())
            else
                repository.changeDaltaVoStatus(relationship.id, AngelRelationshipStatus.REJECTED)
        }
    }
}
