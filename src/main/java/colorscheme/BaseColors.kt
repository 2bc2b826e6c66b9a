package colorscheme

import R0.w_2

/**
 * Each literal is 0xAARRGGBB with alpha FF, meaning opaque. These values exceed the Int range, so
 * Kotlin types them as Long.
 */
val md_theme_light_primary = w_2.f(0xFF315CAC)
val md_theme_light_onPrimary = w_2.f(0xFFFFFFFF)
val md_theme_light_primaryContainer = w_2.f(0xFFD9E2FF)
val md_theme_light_onPrimaryContainer = w_2.f(0xFF001944)
val md_theme_light_secondary = w_2.f(0xFF00677E)
val md_theme_light_onSecondary = w_2.f(0xFFFFFFFF)
val md_theme_light_secondaryContainer = w_2.f(0xFFB5EBFF)
val md_theme_light_onSecondaryContainer = w_2.f(0xFF001F28)
val md_theme_light_tertiary = w_2.f(0xFF4758A9)
val md_theme_light_onTertiary = w_2.f(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = w_2.f(0xFFDDE1FF)
val md_theme_light_onTertiaryContainer = w_2.f(0xFF001256)
val md_theme_light_error = w_2.f(0xFFBA1A1A)
val md_theme_light_errorContainer = w_2.f(0xFFFFDAD6)
val md_theme_light_onError = w_2.f(0xFFFFFFFF)
val md_theme_light_onErrorContainer = w_2.f(0xFF410002)
/**
 * Background and surface share one value, as do onBackground and onSurface.
 */
val md_theme_light_background = w_2.f(0xFFFEFBFF)
val md_theme_light_onBackground = w_2.f(0xFF1B1B1F)
val md_theme_light_surface = w_2.f(0xFFFEFBFF)
val md_theme_light_onSurface = w_2.f(0xFF1B1B1F)
val md_theme_light_surfaceVariant = w_2.f(0xFFE1EEF4)
val md_theme_light_onSurfaceVariant = w_2.f(0xFF44464F)
val md_theme_light_outline = w_2.f(0xFF757780)
val md_theme_light_inverseOnSurface = w_2.f(0xFFF2F0F4)
val md_theme_light_inverseSurface = w_2.f(0xFF303034)
/**
 * Equals dark primary, and dark inversePrimary equals light primary. Change these pairs together.
 */
val md_theme_light_inversePrimary = w_2.f(0xFFAFC6FF)
val md_theme_light_shadow = w_2.f(0xFF000000)
/**
 * Matches light primary. Update both together.
 */
val md_theme_light_surfaceTint = w_2.f(0xFF315CAC)
val md_theme_light_outlineVariant = w_2.f(0xFFC5C6D0)
val md_theme_light_scrim = w_2.f(0xFF000000)

/**
 * Light and dark values mirror each other. For example, dark onPrimaryContainer equals light
 * primaryContainer, 0xFFD9E2FF.
 */
val md_theme_dark_primary = w_2.f(0xFFAFC6FF)
val md_theme_dark_onPrimary = w_2.f(0xFF002D6D)
val md_theme_dark_primaryContainer = w_2.f(0xFF0F4393)
val md_theme_dark_onPrimaryContainer = w_2.f(0xFFD9E2FF)
val md_theme_dark_secondary = w_2.f(0xFF5BD5FA)
val md_theme_dark_onSecondary = w_2.f(0xFF003543)
val md_theme_dark_secondaryContainer = w_2.f(0xFF004E60)
val md_theme_dark_onSecondaryContainer = w_2.f(0xFFB5EBFF)
val md_theme_dark_tertiary = w_2.f(0xFFB9C3FF)
val md_theme_dark_onTertiary = w_2.f(0xFF122878)
val md_theme_dark_tertiaryContainer = w_2.f(0xFF2E4090)
val md_theme_dark_onTertiaryContainer = w_2.f(0xFFDDE1FF)
val md_theme_dark_error = w_2.f(0xFFFFB4AB)
val md_theme_dark_errorContainer = w_2.f(0xFF93000A)
val md_theme_dark_onError = w_2.f(0xFF690005)
val md_theme_dark_onErrorContainer = w_2.f(0xFFFFDAD6)
val md_theme_dark_background = w_2.f(0xFF1B1B1F)
val md_theme_dark_onBackground = w_2.f(0xFFE3E2E6)
val md_theme_dark_surface = w_2.f(0xFF1B1B1F)
val md_theme_dark_onSurface = w_2.f(0xFFE3E2E6)
val md_theme_dark_surfaceVariant = w_2.f(0xFF44464F)
val md_theme_dark_onSurfaceVariant = w_2.f(0xFFC5C6D0)
val md_theme_dark_outline = w_2.f(0xFF8F9099)
val md_theme_dark_inverseOnSurface = w_2.f(0xFF1B1B1F)
val md_theme_dark_inverseSurface = w_2.f(0xFFE3E2E6)
val md_theme_dark_inversePrimary = w_2.f(0xFF315CAC)
val md_theme_dark_shadow = w_2.f(0xFF000000)
/**
 * Matches dark primary. Update both together.
 */
val md_theme_dark_surfaceTint = w_2.f(0xFFAFC6FF)
val md_theme_dark_outlineVariant = w_2.f(0xFF44464F)
val md_theme_dark_scrim = w_2.f(0xFF000000)

val seed = w_2.f(0xFF009EE3)
