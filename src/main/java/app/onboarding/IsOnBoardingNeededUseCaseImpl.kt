/*
 * Reports whether onboarding must run, as a Result that is always a success wrapping the answer.
 * Permissions are checked first; only when they are granted is ValidateStoredUserUseCase invoked,
 * and its failure is logged and turned into true instead of being passed on.
 */
package app.onboarding

import app.wrapper.AppWrapper as PermissionsServiceImpl
import permissions.PermissionsService
import app.user2.ValidateStoredUserUseCase
import timber.log.Timber

public class IsOnBoardingNeededUseCaseImpl(
    onboardingStatus: PermissionsServiceImpl,
    onboardingDataSource: ValidateStoredUserUseCase,
) : IsOnBoardingNeededUseCase {

    private val onboardingStatus: PermissionsService = onboardingStatus

    private val onboardingDataSource: ValidateStoredUserUseCase = onboardingDataSource

    // Onboarding is needed when permissions are missing or the stored user data is not valid
    override suspend fun invoke(params: Unit?): Result<Boolean> {
        val result = if(!onboardingStatus.arePermissionsGranted())
            true
        else {
            onboardingDataSource.invoke()
                .onFailure {
                    Timber.e(it)
                }
                .isSuccess.not()
        }

        return Result.success(result)
    }
}
