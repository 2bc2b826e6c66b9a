package sections

/** The settings screens shown inside the settings activity, by their route in its nav graph. */
enum class SettingsSection(val route: String) {
    SECTOR("sector"),
    SOCIAL("social"),
    PRIVACY("privacy"),
    LEGAL("legal"),
}
