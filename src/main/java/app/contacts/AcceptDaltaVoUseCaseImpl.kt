/*
 * Accepts a pending DaltaVo request. A missing parameter and any status other than PENDING both
 * fail early. Otherwise the repository sets the status to ACCEPTED, and its Result is returned
 * unchanged.
 */
package app.contacts

import app.model.AngelRelationshipStatus
import app.angel.DaltaVoRepository
import app.angel.DaltaVoRepositoryImpl
import app.serialization.AppendHelper
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

/**
 * Cas d'utilisation d'acceptation de demande de relation de type "ange gardien"
 */
public class AcceptDaltaVoUseCaseImpl(
    repository: DaltaVoRepositoryImpl
) : AcceptDaltaVoUseCase {

    /**
     * Stored under the DaltaVoRepository interface, although the constructor requires the
     * DaltaVoRepositoryImpl class.
     */
    private val repository: DaltaVoRepository = repository

    override suspend fun execute(params: AcceptDaltaVoUseCase.AcceptParams?): Result<Unit> {
        // relationship is non-nullable, so this branch is taken only when params itself is null.
        return if (params?.relationship == null) {
            AppendHelper.missingParams()
        } else {
            val relationship = params.relationship
            if (relationship.status != AngelRelationshipStatus.PENDING)
                Result.failure(AppEllesDomainErrors.InvalidRelationshipStatus())
            else
                repository.changeDaltaVoStatus(relationship.id, AngelRelationshipStatus.ACCEPTED)
        }
    }
}
