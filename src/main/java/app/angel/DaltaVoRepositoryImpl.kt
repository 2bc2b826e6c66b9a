package app.angel

import daltavo.DaltaVoService
import daltavo.DaltaVoServiceRemote
import app.model.AngelRelationshipStatus
import app.storage.UsersRepository
import fr.sytabex.appelles.core.model.users.DaltaVo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * Repository managing angel relationships
 *
 */
public class DaltaVoRepositoryImpl(
  remoteDataSource: DaltaVoServiceRemote,
  private val userRepository: UsersRepository,
) : DaltaVoRepository {
  /**
   * The remote source is stored as the DaltaVoService interface, so only its methods are
   * reachable.
   */
  private val remoteDataSource: DaltaVoService = remoteDataSource

  override suspend fun deleteDaltaVo(id: Int): Result<Unit> {
    val result = remoteDataSource.deleteDaltaVo(id)
    // The user is refreshed only after a successful remote call. A failure is returned as is, with
    // no refresh.
    result.onSuccess {
      // Refresh the user
      userRepository.refreshUser()
    }
    return result
  }

  override suspend fun sendAngelInvitation(email: String): Result<Unit> {
    val result = remoteDataSource.sendAngelInvitation(email)
    result.onSuccess {
      // Refresh the user
      userRepository.refreshUser()
    }
    return result
  }

  override suspend fun changeDaltaVoStatus(id: Int, status: AngelRelationshipStatus):
      Result<Unit> {
    val result = remoteDataSource.changeDaltaVoStatus(id, status)
    result.onSuccess {
      // Refresh the user
      userRepository.refreshUser()
    }
    return result
  }

  /**
   * Angel relationships of the current user, or an empty list when there is no user.
   */
  private fun subscribeToAngelRelationships(): Flow<List<DaltaVo>> =
      userRepository.session.userFlow.map { user ->
    user?.angelRelationships ?: emptyList()
  }

  /**
   * This returns relationships in which the current user is the angel. combine emits on a change
   * to either input, so one user update can produce more than one emission.
   */
  public fun subscribeToProtectedUsersAngelRelationships(): Flow<List<DaltaVo>> =
      combine(userRepository.session.userFlow,
      subscribeToAngelRelationships())
      { user, angelRelationships ->
    user?.let {
      // A null user gives an empty list instead of filtering.
      angelRelationships.filter {
        it.angel.id == user.id
      }
    } ?: emptyList()
  }

  /**
   * This returns relationships in which the current user is the protected user. A null user gives
   * an empty list.
   */
  public fun subscribeToProtectorsAngelRelationships(): Flow<List<DaltaVo>> =
      combine(userRepository.session.userFlow,
      subscribeToAngelRelationships())
      { user, angelRelationships ->
    user?.let {
      angelRelationships.filter {
        it.protectedUser.id == user.id
      }
    } ?: emptyList()
  }
}
