/*
 * Pairs a header name with a country emoji that may be null.
 */
package app.ui.common

data class SectorListHeaderContent(
    val name: String,
    val countryEmoji: String?
)
