package app.alert3

/**
 * Whether the SDK reports the user as protected (an alert can be raised).
 */
enum class ProtectionStatus {
    PROTECTED,
    NOT_PROTECTED
}
