/*
 * Declares suspend operations on angel relationships (delete, invite by email, change status),
 * each reporting its outcome as Result<Unit>.
 */
package app.angel

import app.model.AngelRelationshipStatus

public interface DaltaVoRepository {
  public suspend fun deleteDaltaVo(id: Int): Result<Unit>

  public suspend fun sendAngelInvitation(email: String): Result<Unit>

  public suspend fun changeDaltaVoStatus(id: Int, status: AngelRelationshipStatus):
      Result<Unit>
}
