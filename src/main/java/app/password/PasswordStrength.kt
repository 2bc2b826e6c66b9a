package app.password

/**
 * How strong a typed password is. INVALID is a password the account rules refuse; the others are
 * in increasing order of strength (the forms rely on this order).
 */
enum class PasswordStrength {
    INVALID,
    WEAK,
    FAIR,
    STRONG,
    VERY_STRONG,
}
