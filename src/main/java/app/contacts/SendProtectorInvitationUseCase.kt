/*
 * Sends an invitation asking the owner of an e-mail address to become the current user's guardian.
 * execute checks, in this order: a non-null parameter, the address against TextPatterns' e-mail
 * form and 1 to 150 character length, a saved user from UsersRepository, and an address different
 * from the user's own. The first check that fails decides the failure. Only when all checks pass
 * does the repository send the invitation and return its Result.
 */
package app.contacts

import app.angel.DaltaVoRepository
import app.angel.DaltaVoRepositoryImpl
import app.serialization.AppendHelper
import app.storage.UsersRepository
import app.usecase.SuspendParamCall
import app.validation.TextPatterns
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

/**
 * Cas d'utilisation d'envoi d'une invitation à un autre utilisateur pour qu'il devienne
 * l'ange gardien de l'utilisateur actuel
 */
@Suppress("unused")
class SendProtectorInvitationUseCase(
    repository: DaltaVoRepositoryImpl,
    private val session: UsersRepository
) : SuspendParamCall<Unit, SendProtectorInvitationUseCase.SendInvitationParams> {

    private val repository: DaltaVoRepository = repository

    override suspend fun execute(params: SendInvitationParams?): Result<Unit> {
        return if (params?.protectorEmail == null) {
            AppendHelper.missingParams()
        } else {
            val email = params.protectorEmail
            // Example: a well-formed 151-character address still fails on LENGTH_PATTERN, and an
            // empty string fails both patterns.
            if (!TextPatterns.EMAIL_ADDRESS.matcher(email).matches() || !TextPatterns.LENGTH_PATTERN.matches(email)) {
                Result.failure(AppEllesDomainErrors.InvalidEmail())
            } else {
                val user = session.getSavedUser()
                when {
                    user == null ->
                        Result.failure(AppEllesDomainErrors.NoUserDataSaved())
                    // The comparison is exact and case-sensitive, so the user's own address
                    // written in different letter case passes this check.
                    user.email == email ->
                        Result.failure(AppEllesDomainErrors.CannotCreateRelationshipWithSelf())
                    else -> repository.sendAngelInvitation(email)
                }
            }
        }
    }

    class SendInvitationParams(val protectorEmail: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SendInvitationParams) return false
            if (this.protectorEmail != other.protectorEmail) return false
            return true
        }

        override fun hashCode(): Int {
            return this.protectorEmail.hashCode()
        }

        override fun toString(): String {
            return "Params(protectorEmail=" + this.protectorEmail + ')'
        }
    }
}
