/*
 * Checks that a password is non-null and eight to twenty-five characters long, and otherwise fails
 * with InvalidPassword.
 */
package app.form

import fr.sytabex.appellescommons.DomainError

class PasswordRules {

    fun validatePassword(password: String?): Result<Unit> {
        return if (
            password?.let { passwordPattern.matches(it) } == true
        ) {
            Result.success(Unit)
        } else {
            Result.failure(DomainError.InvalidPassword())
        }
    }

    companion object {
        private val passwordPattern = Regex(".{8,25}")
    }
}
