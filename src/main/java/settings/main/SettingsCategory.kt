/*
 * Sixteen settings constants, but SettingsScreen routes clicks by string keys, not by these
 * values.
 */
package settings.main

enum class SettingsCategory {
    ACCOUNT,
    GUARDIANS,
    SECTOR,
    HISTORY,
    PAIRING,
    TRIGGER_MODE,
    WIDGETS,
    RATE,
    SHARE,
    SOCIAL,
    GUIDE,
    PRIVACY,
    SUPPORT,
    LEGAL,
    TEAM,
    VERSION
}
