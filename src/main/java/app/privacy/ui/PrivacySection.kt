/*
 * Sections of the privacy screen, matched against preference keys by lowercased name.
 */
package app.privacy.ui

enum class PrivacySection { PRIVACY, AUTHENTICATION, DATA_SHARING }
