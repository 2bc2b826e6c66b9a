/*
 * Declares three suspending operations keyed by angel id or email, each returning Result<Unit> for
 * success or failure.
 */
package daltavo

import app.model.AngelRelationshipStatus

interface DaltaVoService {
    suspend fun deleteDaltaVo(angelId: Int): Result<Unit>
    suspend fun sendAngelInvitation(email: String): Result<Unit>
    suspend fun changeDaltaVoStatus(angelId: Int, status: AngelRelationshipStatus): Result<Unit>
}
