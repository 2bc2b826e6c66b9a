package app.password

import app.form.PasswordRules

/**
 * Rates a password for the sign-up, login and change-password forms. A password the account rules
 * refuse ([PasswordRules]: 8 to 25 characters) is INVALID; otherwise the rating grows with the kinds
 * of characters it mixes (lower case, upper case, digits, others) and with its length.
 */
class PasswordStrengthCalculator {

    data class Params(val password: String)

    fun calculate(params: Params): PasswordStrength {
        val password = params.password
        if (PasswordRules().validatePassword(password).isFailure) {
            return PasswordStrength.INVALID
        }
        val kinds = listOf<(Char) -> Boolean>(
            Char::isLowerCase,
            Char::isUpperCase,
            Char::isDigit,
            { c: Char -> !c.isLetterOrDigit() },
        ).count { kind -> password.any(kind) }
        return when {
            kinds <= 2 -> PasswordStrength.WEAK
            kinds == 3 -> PasswordStrength.FAIR
            password.length < LONG_PASSWORD -> PasswordStrength.STRONG
            else -> PasswordStrength.VERY_STRONG
        }
    }

    private companion object {
        const val LONG_PASSWORD = 12
    }
}
