package app.contacts

import app.storage.UsersRepository
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import app.usecase.SuspendParamCall

/**
 * Cas d'utilisation vérifiant si l'utilisateur actuel peut encore ajouter un ange gardien. Si la
 * limite est atteinte, renvoie un échec.
 */
@Suppress("unused")
class CanInviteProtectorUseCaseImpl (
    private val dataSource: UsersRepository
) : SuspendParamCall<Unit, Unit> {

    override suspend fun execute(params: Unit?): Result<Unit> {
        val user = dataSource.getSavedUser()
        return when {
            // No saved user is a failure, never a pass.
            user == null -> Result.failure(AppEllesDomainErrors.NoUserDataSaved())
            // The cap is three accepted angels: 0 to 2 succeeds, and 3 or more fails.
            user.getAcceptedAngels().size >= 3 -> Result.failure(AppEllesDomainErrors.CannotInviteMoreProtector())
            else -> Result.success(Unit)
        }
    }

}
