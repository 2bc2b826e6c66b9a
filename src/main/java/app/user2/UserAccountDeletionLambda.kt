/*
 * Opens the login screen through the validator's navigator when invoked.
 */
package app.user2

class UserAccountDeletionLambda(private val deletionUseCase: StoredUserValidator) {
    suspend fun invokeSuspend(result: Any?) {
        deletionUseCase.screensNavigator.openLogin(null)
    }
}
