package app.notify

/**
 * Reloads the saved user after the user's role changed.
 */
class UserRoleChangedCollector(private val service: NotificationServiceImpl) {

    /**
     * The loaded user is not used here. Only the repository call matters.
     */
    suspend fun collect() {
        service.usersRepository.refreshUser()
    }
}
