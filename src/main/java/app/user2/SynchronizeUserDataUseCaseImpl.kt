package app.user2

import app.sector2.SectorWriter
import app.storage.UsersRepository

/**
 * Fetches the user, then runs the sector use case.
 * Implements [SynchronizeUserDataUseCase].
 */
class SynchronizeUserDataUseCaseImpl(
    private val sectorRepository: SectorWriter,
    private val userRepository: UsersRepository
) : SynchronizeUserDataUseCase {
    /**
     * Params are ignored, so null and Unit behave the same.
     */
    override suspend operator fun invoke(params: Unit?): Result<Unit> = runSynchronization()

    suspend fun runSynchronization(): Result<Unit> {
        // If refreshUser fails, the sector step never runs and that failure is returned.
        return userRepository.refreshUser()
            .mapCatching {
                // The sector value is dropped; its failure is rethrown and captured by
                // mapCatching.
                sectorRepository.execute().map { }.getOrThrow()
            }
    }
}
