/*
 * Holds the fixed light and dark color roles that the package's fixed schemes use when dynamic
 * color is off or the device is below API 31, plus a standalone seed color.
 */
package colorscheme

import androidx.compose.ui.graphics.Color

/**
 * Each Color(Long) literal is read as ARGB, and every literal here begins with FF, so every role
 * is fully opaque. This primary also appears as the dark inversePrimary and as the light
 * surfaceTint, so a change to it belongs in all three places.
 */
val md_theme_light_primary = Color(0xFF315CAC)
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
/**
 * The light container colors come back as the dark on-container colors: D9E2FF for primary, B5EBFF
 * for secondary, DDE1FF for tertiary and FFDAD6 for error.
 */
val md_theme_light_primaryContainer = Color(0xFFD9E2FF)
val md_theme_light_onPrimaryContainer = Color(0xFF001944)
val md_theme_light_secondary = Color(0xFF00677E)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFB5EBFF)
val md_theme_light_onSecondaryContainer = Color(0xFF001F28)
val md_theme_light_tertiary = Color(0xFF4758A9)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0xFFDDE1FF)
val md_theme_light_onTertiaryContainer = Color(0xFF001256)
val md_theme_light_error = Color(0xFFBA1A1A)
val md_theme_light_errorContainer = Color(0xFFFFDAD6)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_onErrorContainer = Color(0xFF410002)
/**
 * Background and surface share one value in each theme.
 */
val md_theme_light_background = Color(0xFFFEFBFF)
val md_theme_light_onBackground = Color(0xFF1B1B1F)
val md_theme_light_surface = Color(0xFFFEFBFF)
val md_theme_light_onSurface = Color(0xFF1B1B1F)
val md_theme_light_surfaceVariant = Color(0xFFE1EEF4)
val md_theme_light_onSurfaceVariant = Color(0xFF44464F)
val md_theme_light_outline = Color(0xFF757780)
val md_theme_light_inverseOnSurface = Color(0xFFF2F0F4)
val md_theme_light_inverseSurface = Color(0xFF303034)
/**
 * Equals the dark primary and the dark surfaceTint, mirroring how the light primary is the dark
 * inversePrimary.
 */
val md_theme_light_inversePrimary = Color(0xFFAFC6FF)
/**
 * Shadow and scrim are black in both themes.
 */
val md_theme_light_shadow = Color(0xFF000000)
val md_theme_light_surfaceTint = Color(0xFF315CAC)
val md_theme_light_outlineVariant = Color(0xFFC5C6D0)
val md_theme_light_scrim = Color(0xFF000000)

val md_theme_dark_primary = Color(0xFFAFC6FF)
val md_theme_dark_onPrimary = Color(0xFF002D6D)
val md_theme_dark_primaryContainer = Color(0xFF0F4393)
val md_theme_dark_onPrimaryContainer = Color(0xFFD9E2FF)
val md_theme_dark_secondary = Color(0xFF5BD5FA)
val md_theme_dark_onSecondary = Color(0xFF003543)
val md_theme_dark_secondaryContainer = Color(0xFF004E60)
val md_theme_dark_onSecondaryContainer = Color(0xFFB5EBFF)
val md_theme_dark_tertiary = Color(0xFFB9C3FF)
val md_theme_dark_onTertiary = Color(0xFF122878)
val md_theme_dark_tertiaryContainer = Color(0xFF2E4090)
val md_theme_dark_onTertiaryContainer = Color(0xFFDDE1FF)
val md_theme_dark_error = Color(0xFFFFB4AB)
val md_theme_dark_errorContainer = Color(0xFF93000A)
val md_theme_dark_onError = Color(0xFF690005)
val md_theme_dark_onErrorContainer = Color(0xFFFFDAD6)
val md_theme_dark_background = Color(0xFF1B1B1F)
val md_theme_dark_onBackground = Color(0xFFE3E2E6)
val md_theme_dark_surface = Color(0xFF1B1B1F)
val md_theme_dark_onSurface = Color(0xFFE3E2E6)
/**
 * The dark surfaceVariant and outlineVariant share one value, which is also the light
 * onSurfaceVariant.
 */
val md_theme_dark_surfaceVariant = Color(0xFF44464F)
val md_theme_dark_onSurfaceVariant = Color(0xFFC5C6D0)
val md_theme_dark_outline = Color(0xFF8F9099)
val md_theme_dark_inverseOnSurface = Color(0xFF1B1B1F)
val md_theme_dark_inverseSurface = Color(0xFFE3E2E6)
val md_theme_dark_inversePrimary = Color(0xFF315CAC)
val md_theme_dark_shadow = Color(0xFF000000)
val md_theme_dark_surfaceTint = Color(0xFFAFC6FF)
val md_theme_dark_outlineVariant = Color(0xFF44464F)
val md_theme_dark_scrim = Color(0xFF000000)

val seed = Color(0xFF009EE3)
