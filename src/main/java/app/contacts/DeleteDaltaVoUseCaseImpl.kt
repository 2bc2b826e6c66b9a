/*
 * Deletes a DaltaVo through the repository by its id, with no status check, and returns the
 * repository's Result. A null params returns AppendHelper.missingParams() instead.
 */
package app.contacts

import app.angel.DaltaVoRepository
import app.angel.DaltaVoRepositoryImpl
import app.serialization.AppendHelper

/**
 * Cas d'utilisation de suppression d'une relation "d'ange gardien"
 */
public class DeleteDaltaVoUseCaseImpl(
    repository: DaltaVoRepositoryImpl
) : DeleteDaltaVoUseCase {

    private val repository: DaltaVoRepository = repository

    override suspend fun execute(params: DeleteDaltaVoUseCase.DeleteParams?): Result<Unit> {
        return if (params?.relationship == null) {
            AppendHelper.missingParams()
        } else {
            repository.deleteDaltaVo(params.relationship.id)
        }
    }
}
