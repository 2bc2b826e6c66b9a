/*
 * Chooses the Material 3 color scheme for Compose content and installs it with MaterialTheme. The
 * two fixed schemes are built from the constants in BaseColors.kt, and DynamicMaterialTheme falls
 * back to them unless dynamicColor is true on API 31 or later. With dynamic color on API 34 and
 * up, it assembles every role it sets from the platform's named role colors. On API 31 to 33, it
 * hands the context to dynamicDarkColorScheme or dynamicLightColorScheme instead. The darkTheme
 * flag alone decides which scheme of each pair is used.
 */
package colorscheme

import android.annotation.SuppressLint
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Built once when the file is initialised. Every light scheme here uses lightColorScheme and every dark one
 * uses darkColorScheme, including the dynamic branches, so keep that pairing when adding a scheme.
 */
val lightColorScheme = androidx.compose.material3.lightColorScheme(
    primary = md_theme_light_primary,
    onPrimary = md_theme_light_onPrimary,
    primaryContainer = md_theme_light_primaryContainer,
    onPrimaryContainer = md_theme_light_onPrimaryContainer,
    secondary = md_theme_light_secondary,
    onSecondary = md_theme_light_onSecondary,
    secondaryContainer = md_theme_light_secondaryContainer,
    onSecondaryContainer = md_theme_light_onSecondaryContainer,
    tertiary = md_theme_light_tertiary,
    onTertiary = md_theme_light_onTertiary,
    tertiaryContainer = md_theme_light_tertiaryContainer,
    onTertiaryContainer = md_theme_light_onTertiaryContainer,
    error = md_theme_light_error,
    errorContainer = md_theme_light_errorContainer,
    onError = md_theme_light_onError,
    onErrorContainer = md_theme_light_onErrorContainer,
    background = md_theme_light_background,
    onBackground = md_theme_light_onBackground,
    surface = md_theme_light_surface,
    onSurface = md_theme_light_onSurface,
    surfaceVariant = md_theme_light_surfaceVariant,
    onSurfaceVariant = md_theme_light_onSurfaceVariant,
    outline = md_theme_light_outline,
    inverseOnSurface = md_theme_light_inverseOnSurface,
    inverseSurface = md_theme_light_inverseSurface,
    inversePrimary = md_theme_light_inversePrimary,
    surfaceTint = md_theme_light_surfaceTint,
    outlineVariant = md_theme_light_outlineVariant,
    scrim = md_theme_light_scrim,
)

/**
 * Chosen by the darkTheme branch whenever dynamic color does not apply. Unlike the API 34 dynamic
 * dark scheme, it passes the error roles explicitly. The roles it omits, such as the
 * surfaceContainer family, take darkColorScheme's parameter defaults rather than values from
 * BaseColors.kt.
 */
val darkColorScheme = androidx.compose.material3.darkColorScheme(
    primary = md_theme_dark_primary,
    onPrimary = md_theme_dark_onPrimary,
    primaryContainer = md_theme_dark_primaryContainer,
    onPrimaryContainer = md_theme_dark_onPrimaryContainer,
    secondary = md_theme_dark_secondary,
    onSecondary = md_theme_dark_onSecondary,
    secondaryContainer = md_theme_dark_secondaryContainer,
    onSecondaryContainer = md_theme_dark_onSecondaryContainer,
    tertiary = md_theme_dark_tertiary,
    onTertiary = md_theme_dark_onTertiary,
    tertiaryContainer = md_theme_dark_tertiaryContainer,
    onTertiaryContainer = md_theme_dark_onTertiaryContainer,
    error = md_theme_dark_error,
    errorContainer = md_theme_dark_errorContainer,
    onError = md_theme_dark_onError,
    onErrorContainer = md_theme_dark_onErrorContainer,
    background = md_theme_dark_background,
    onBackground = md_theme_dark_onBackground,
    surface = md_theme_dark_surface,
    onSurface = md_theme_dark_onSurface,
    surfaceVariant = md_theme_dark_surfaceVariant,
    onSurfaceVariant = md_theme_dark_onSurfaceVariant,
    outline = md_theme_dark_outline,
    inverseOnSurface = md_theme_dark_inverseOnSurface,
    inverseSurface = md_theme_dark_inverseSurface,
    inversePrimary = md_theme_dark_inversePrimary,
    surfaceTint = md_theme_dark_surfaceTint,
    outlineVariant = md_theme_dark_outlineVariant,
    scrim = md_theme_dark_scrim,
)

/**
 * NewApi lint is suppressed for the whole function, so nothing flags the API 31 and API 34 calls
 * below. Only the SDK_INT tests in the when conditions and in the inner ifs keep those calls off
 * older devices, so any new platform call must sit behind a matching test. dynamicColor defaults
 * to false, so callers get the fixed schemes unless they opt in. darkTheme defaults to the system
 * setting read during composition.
 */
@SuppressLint("NewApi")
@Composable
fun DynamicMaterialTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Dynamic colors come from the system color resources on Android 14+,
    // otherwise from the tonal palette derived from the context
    val colorScheme = when {
        // Branches are tried in order, so the dynamic ones win whenever they match. Example: with
        // dynamicColor true and darkTheme true on API 30, this test fails on SDK_INT and the next
        // fails on darkTheme, so it lands on the fixed darkColorScheme. On API 33 the same flags
        // match here and take the inner else.
        dynamicColor && darkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read only inside the dynamic branches, and every getColor below
            // resolves against this context.
            val context = LocalContext.current
            // The system_*_dark and system_*_light role colors read below exist from API 34 on.
            // That is why the resource path is gated on UPSIDE_DOWN_CAKE, while API 31 to 33 take
            // the library's palette-derived scheme.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                // The inverse roles read the light resources, which swaps them across themes, and
                // surfaceTint repeats primary. The error roles and scrim are not passed, so they
                // take the parameter defaults of darkColorScheme.
                androidx.compose.material3.darkColorScheme(
                    primary = Color(context.getColor(android.R.color.system_primary_dark)),
                    onPrimary = Color(context.getColor(android.R.color.system_on_primary_dark)),
                    primaryContainer = Color(context.getColor(android.R.color.system_primary_container_dark)),
                    onPrimaryContainer = Color(context.getColor(android.R.color.system_on_primary_container_dark)),
                    inversePrimary = Color(context.getColor(android.R.color.system_primary_light)),
                    secondary = Color(context.getColor(android.R.color.system_secondary_dark)),
                    onSecondary = Color(context.getColor(android.R.color.system_on_secondary_dark)),
                    secondaryContainer = Color(context.getColor(android.R.color.system_secondary_container_dark)),
                    onSecondaryContainer = Color(context.getColor(android.R.color.system_on_secondary_container_dark)),
                    tertiary = Color(context.getColor(android.R.color.system_tertiary_dark)),
                    onTertiary = Color(context.getColor(android.R.color.system_on_tertiary_dark)),
                    tertiaryContainer = Color(context.getColor(android.R.color.system_tertiary_container_dark)),
                    onTertiaryContainer = Color(context.getColor(android.R.color.system_on_tertiary_container_dark)),
                    background = Color(context.getColor(android.R.color.system_background_dark)),
                    onBackground = Color(context.getColor(android.R.color.system_on_background_dark)),
                    surface = Color(context.getColor(android.R.color.system_surface_dark)),
                    onSurface = Color(context.getColor(android.R.color.system_on_surface_dark)),
                    surfaceVariant = Color(context.getColor(android.R.color.system_surface_variant_dark)),
                    onSurfaceVariant = Color(context.getColor(android.R.color.system_on_surface_variant_dark)),
                    surfaceTint = Color(context.getColor(android.R.color.system_primary_dark)),
                    inverseSurface = Color(context.getColor(android.R.color.system_surface_light)),
                    inverseOnSurface = Color(context.getColor(android.R.color.system_on_surface_light)),
                    outline = Color(context.getColor(android.R.color.system_outline_dark)),
                    outlineVariant = Color(context.getColor(android.R.color.system_outline_variant_dark)),
                    surfaceBright = Color(context.getColor(android.R.color.system_surface_bright_dark)),
                    surfaceContainer = Color(context.getColor(android.R.color.system_surface_container_dark)),
                    surfaceContainerHigh = Color(context.getColor(android.R.color.system_surface_container_high_dark)),
                    surfaceContainerHighest = Color(context.getColor(android.R.color.system_surface_container_highest_dark)),
                    surfaceContainerLow = Color(context.getColor(android.R.color.system_surface_container_low_dark)),
                    surfaceContainerLowest = Color(context.getColor(android.R.color.system_surface_container_lowest_dark)),
                    surfaceDim = Color(context.getColor(android.R.color.system_surface_dim_dark)),
                )
            else {
                // The scheme is rebuilt from the context's tonal palette on every call.
                dynamicDarkColorScheme(context)
            }
        }

        // Mirrors the dark branch with the light builder lightColorScheme. Any role added there needs its
        // light counterpart here.
        dynamicColor && !darkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // This is the same context read as in the dark branch. Because the branches exclude
            // each other, at most one of the two reads happens per composition.
            val context = LocalContext.current
            // Example: with dynamicColor true and darkTheme false on API 34, control ends here.
            // primary comes from system_primary_light, but inversePrimary, inverseSurface and
            // inverseOnSurface come from the _dark resources.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                // Passes the same role set as the dark arm, including the surface container roles
                // that the fixed lightColorScheme leaves to its defaults. The error roles and
                // scrim again fall back to lightColorScheme's parameter defaults.
                androidx.compose.material3.lightColorScheme(
                    primary = Color(context.getColor(android.R.color.system_primary_light)),
                    onPrimary = Color(context.getColor(android.R.color.system_on_primary_light)),
                    primaryContainer = Color(context.getColor(android.R.color.system_primary_container_light)),
                    onPrimaryContainer = Color(context.getColor(android.R.color.system_on_primary_container_light)),
                    inversePrimary = Color(context.getColor(android.R.color.system_primary_dark)),
                    secondary = Color(context.getColor(android.R.color.system_secondary_light)),
                    onSecondary = Color(context.getColor(android.R.color.system_on_secondary_light)),
                    secondaryContainer = Color(context.getColor(android.R.color.system_secondary_container_light)),
                    onSecondaryContainer = Color(context.getColor(android.R.color.system_on_secondary_container_light)),
                    tertiary = Color(context.getColor(android.R.color.system_tertiary_light)),
                    onTertiary = Color(context.getColor(android.R.color.system_on_tertiary_light)),
                    tertiaryContainer = Color(context.getColor(android.R.color.system_tertiary_container_light)),
                    onTertiaryContainer = Color(context.getColor(android.R.color.system_on_tertiary_container_light)),
                    background = Color(context.getColor(android.R.color.system_background_light)),
                    onBackground = Color(context.getColor(android.R.color.system_on_background_light)),
                    surface = Color(context.getColor(android.R.color.system_surface_light)),
                    onSurface = Color(context.getColor(android.R.color.system_on_surface_light)),
                    surfaceVariant = Color(context.getColor(android.R.color.system_surface_variant_light)),
                    onSurfaceVariant = Color(context.getColor(android.R.color.system_on_surface_variant_light)),
                    surfaceTint = Color(context.getColor(android.R.color.system_primary_light)),
                    inverseSurface = Color(context.getColor(android.R.color.system_surface_dark)),
                    inverseOnSurface = Color(context.getColor(android.R.color.system_on_surface_dark)),
                    outline = Color(context.getColor(android.R.color.system_outline_light)),
                    outlineVariant = Color(context.getColor(android.R.color.system_outline_variant_light)),
                    surfaceBright = Color(context.getColor(android.R.color.system_surface_bright_light)),
                    surfaceContainer = Color(context.getColor(android.R.color.system_surface_container_light)),
                    surfaceContainerHigh = Color(context.getColor(android.R.color.system_surface_container_high_light)),
                    surfaceContainerHighest = Color(context.getColor(android.R.color.system_surface_container_highest_light)),
                    surfaceContainerLow = Color(context.getColor(android.R.color.system_surface_container_low_light)),
                    surfaceContainerLowest = Color(context.getColor(android.R.color.system_surface_container_lowest_light)),
                    surfaceDim = Color(context.getColor(android.R.color.system_surface_dim_light)),
                )
            else {
                // The same tonal palette serves both themes; the light roles read other tones.
                dynamicLightColorScheme(context)
            }
        }

        // Reached when dynamicColor is false or SDK_INT is below 31, whatever the value of the
        // other flag. Example: with dynamicColor false and darkTheme true, both dynamic branches
        // are skipped and the shared darkColorScheme is used. With darkTheme false, control falls
        // to else.
        darkTheme -> darkColorScheme

        else -> lightColorScheme
    }

    // Only the color scheme is supplied, so typography and shapes keep MaterialTheme's defaults.
    // content reads the chosen scheme through MaterialTheme.colorScheme.
    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
