/*
 * Chooses the onboarding screen that follows the given one from three inputs: the saved user from
 * the users repository, the current value of the session's selected-sector flow, and whether
 * permissions are granted. The user and sector are read once at the start of each call, and
 * permissions only on the PRESENTATION branch. Outcomes come back as a Result, with
 * NoUserDataSaved as the failure when a step that needs a user finds none.
 */
package app.onboarding

import app.wrapper.AppWrapper as PermissionsServiceImpl
import app.navigation.OnboardingScreen
import permissions.PermissionsService
import app.serialization.AppendHelper.missingParams as nullParams
import app.storage.UsersRepository
import data.sectors.SectorsRepository
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import timber.log.Timber

public class GetNextOnboardingScreenUseCaseImpl(
    onboardingStatus: PermissionsServiceImpl,
    private val sessionManager: SectorsRepository,
    private val userRepository: UsersRepository,
) : GetNextOnboardingScreenUseCase {

    /**
     * Kept under the PermissionsService type; arePermissionsGranted is the only call made on it
     * here.
     */
    private val onboardingStatus: PermissionsService = onboardingStatus

    override suspend fun invoke(params: GetNextOnboardingScreenUseCase.Params?): Result<OnboardingScreen> {
        if (params == null) {
            return nullParams()
        }

        val savedUser = userRepository.getSavedUser()
        // Reads the flow's value at this moment, so a sector chosen later is not seen by this
        // call.
        val selectedSector = sessionManager.session.selectedSectorFlow.value

        // Worked case: currentScreen PRESENTATION, permissions granted, a saved user and no sector
        // gives SECTOR_SELECTION; with a sector set it gives HOME.
        val nextScreen =  when (params.currentScreen) {
            // With no current screen, a saved user with a sector skips the onboarding screens and
            // goes straight to HOME.
            null -> if (savedUser == null) {
                Result.success(OnboardingScreen.PRESENTATION)
            }
            else if (selectedSector == null){
                Result.success(OnboardingScreen.SECTOR_SELECTION)
            }
            else {
                Result.success(OnboardingScreen.HOME)
            }
            OnboardingScreen.PRESENTATION -> {
                if (onboardingStatus.arePermissionsGranted()) {
                    if (savedUser == null) {
                        Result.success(OnboardingScreen.SIGNUP)
                    } else {
                        if (selectedSector == null){
                            Result.success(OnboardingScreen.SECTOR_SELECTION)
                        }
                        else {
                            Result.success(OnboardingScreen.HOME)
                        }
                    }
                }
                else {
                    // PERMISSIONS is returned only from PRESENTATION, and only while permissions
                    // are missing.
                    Result.success(OnboardingScreen.PERMISSIONS)
                }
            }

            OnboardingScreen.PERMISSIONS -> {
                if (savedUser == null) {
                    Result.success(OnboardingScreen.SIGNUP)
                } else {
                    if (selectedSector == null){
                        Result.success(OnboardingScreen.SECTOR_SELECTION)
                    }
                    else {
                        Result.success(OnboardingScreen.HOME)
                    }
                }
            }

            OnboardingScreen.SIGNUP -> {
                if (savedUser == null) {
                    // This branch returns at once, so this failure does not pass through the
                    // logging below.
                    return Result.failure(AppEllesDomainErrors.NoUserDataSaved())
                } else {
                    if (selectedSector == null){
                        Result.success(OnboardingScreen.SECTOR_SELECTION)
                    }
                    else {
                        // Unlike PRESENTATION, PERMISSIONS and LOGIN, a SIGNUP with a saved user
                        // and a sector gives FINISH rather than HOME.
                        Result.success(OnboardingScreen.FINISH)
                    }
                }
            }

            OnboardingScreen.LOGIN -> {
                if (savedUser == null) {
                    Result.failure(AppEllesDomainErrors.NoUserDataSaved())
                } else {
                    if (selectedSector == null){
                        Result.success(OnboardingScreen.SECTOR_SELECTION)
                    }
                    else {
                        Result.success(OnboardingScreen.HOME)
                    }
                }
            }

            else -> {
                // Every other screen value leads to FINISH regardless of user, sector or
                // permissions.
                Result.success(OnboardingScreen.FINISH)
            }
        }
        // Logs any failure held in nextScreen, such as the LOGIN one, before returning it
        // unchanged.
        nextScreen.exceptionOrNull()?.let { e ->
            Timber.e(e)
        }
        return nextScreen
    }
}
