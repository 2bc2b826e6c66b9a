/*
 * Chooses the welcome step after terms. With no saved user it succeeds with TermsAccepted;
 * otherwise it refreshes the user and maps the result.
 */
package app.scheduling

import app.settings.FetchTermsApprovalInstructionUseCase as Settings2
import app.storage.UsersRepository
import fr.sytabex.app_elles.ui.welcome.WelcomeNavigation

class TermsApprovalInstructionUseCase(
    private val termsRepository: UsersRepository,
) : Settings2 {
    override suspend fun invoke(data: Unit?): Result<WelcomeNavigation> {
        // Only a saved user is fetched to check whether the latest terms were approved.
        if (termsRepository.getSavedUser() != null) {
            // A failed refresh is returned as that failure, since map only transforms a success.
            return termsRepository.refreshUser().map { user ->
                if (user.latestTermsApproved == false) {
                    WelcomeNavigation.ShowNextStep
                } else {
                    WelcomeNavigation.TermsNotNeeded
                }
            }
        } else {
            return Result.success(WelcomeNavigation.TermsAccepted)
        }
    }
}
