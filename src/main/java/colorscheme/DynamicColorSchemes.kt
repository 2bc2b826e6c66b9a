package colorscheme

import android.annotation.SuppressLint
import android.os.Build
import androidx.compose.runtime.Composable
import F0.i0_2
import o4.a_2
import V.E_2
import V.G_2
import V.Q_2
import V.l0_2

/**
 * Built once when the file is initialised. Every light scheme here uses G_2.f and every dark one
 * uses G_2.c, including the dynamic branches, so keep that pairing when adding a scheme.
 */
val lightColorScheme = G_2.f(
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
 * Only the 29 roles defined in BaseColors are passed. surfaceBright, surfaceDim and
 * surfaceContainer* fall back to the parameter defaults, unlike in the dynamic branches.
 */
val darkColorScheme = G_2.c(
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
 * The system_* color resources need newer API levels than lint can prove here. The SDK_INT checks
 * in each branch guard them at run time, so dropping a check makes the lookups fail on older
 * devices instead of raising a lint error.
 */
@SuppressLint("NewApi")
@Composable
fun DynamicMaterialTheme(
    darkTheme: Boolean = a_2.l(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Dynamic colors come from the system color resources on Android 14+,
    // otherwise from the tonal palette derived from the context
    val colorScheme = when {
        // Dynamic colour needs API 31 (S) or higher. Below it, dynamicColor is ignored and the
        // fixed schemes further down are used. Since dynamicColor defaults to false, callers that
        // omit it never reach these branches.
        dynamicColor && darkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read only inside the dynamic branches, so the fixed schemes need
            // none.
            val context = i0_2.b_4.current
            // The surfaceBright, surfaceDim and surfaceContainer* resources exist only from API
            // 34, so API 31 to 33 must take the palette path.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                // The inverse roles read the light resources, which swaps them across themes, and
                // surfaceTint repeats primary. The error roles and scrim are not passed, so they
                // take the parameter defaults of G_2.c.
                G_2.c(
                    primary = E_2.a(context, android.R.color.system_primary_dark),
                    onPrimary = E_2.a(context, android.R.color.system_on_primary_dark),
                    primaryContainer = E_2.a(context, android.R.color.system_primary_container_dark),
                    onPrimaryContainer = E_2.a(context, android.R.color.system_on_primary_container_dark),
                    inversePrimary = E_2.a(context, android.R.color.system_primary_light),
                    secondary = E_2.a(context, android.R.color.system_secondary_dark),
                    onSecondary = E_2.a(context, android.R.color.system_on_secondary_dark),
                    secondaryContainer = E_2.a(context, android.R.color.system_secondary_container_dark),
                    onSecondaryContainer = E_2.a(context, android.R.color.system_on_secondary_container_dark),
                    tertiary = E_2.a(context, android.R.color.system_tertiary_dark),
                    onTertiary = E_2.a(context, android.R.color.system_on_tertiary_dark),
                    tertiaryContainer = E_2.a(context, android.R.color.system_tertiary_container_dark),
                    onTertiaryContainer = E_2.a(context, android.R.color.system_on_tertiary_container_dark),
                    background = E_2.a(context, android.R.color.system_background_dark),
                    onBackground = E_2.a(context, android.R.color.system_on_background_dark),
                    surface = E_2.a(context, android.R.color.system_surface_dark),
                    onSurface = E_2.a(context, android.R.color.system_on_surface_dark),
                    surfaceVariant = E_2.a(context, android.R.color.system_surface_variant_dark),
                    onSurfaceVariant = E_2.a(context, android.R.color.system_on_surface_variant_dark),
                    surfaceTint = E_2.a(context, android.R.color.system_primary_dark),
                    inverseSurface = E_2.a(context, android.R.color.system_surface_light),
                    inverseOnSurface = E_2.a(context, android.R.color.system_on_surface_light),
                    outline = E_2.a(context, android.R.color.system_outline_dark),
                    outlineVariant = E_2.a(context, android.R.color.system_outline_variant_dark),
                    surfaceBright = E_2.a(context, android.R.color.system_surface_bright_dark),
                    surfaceContainer = E_2.a(context, android.R.color.system_surface_container_dark),
                    surfaceContainerHigh = E_2.a(context, android.R.color.system_surface_container_high_dark),
                    surfaceContainerHighest = E_2.a(context, android.R.color.system_surface_container_highest_dark),
                    surfaceContainerLow = E_2.a(context, android.R.color.system_surface_container_low_dark),
                    surfaceContainerLowest = E_2.a(context, android.R.color.system_surface_container_lowest_dark),
                    surfaceDim = E_2.a(context, android.R.color.system_surface_dim_dark),
                )
            else {
                // The palette is rebuilt from the context on every call. background and surface
                // read the same field, as do onBackground and onSurface, so those roles cannot
                // differ here.
                val palette = Q_2.a(context)
                // surfaceTint reuses the primary field and inverseSurface reuses the onSurface
                // field. Keep these pairings if the primary or onSurface field changes.
                G_2.c(
                    primary = palette.x,
                    onPrimary = palette.A,
                    primaryContainer = palette.z,
                    onPrimaryContainer = palette.w,
                    inversePrimary = palette.y,
                    secondary = palette.E,
                    onSecondary = palette.H,
                    secondaryContainer = palette.G,
                    onSecondaryContainer = palette.D,
                    tertiary = palette.L,
                    onTertiary = palette.O,
                    tertiaryContainer = palette.N,
                    onTertiaryContainer = palette.K,
                    background = palette.s,
                    onBackground = palette.g,
                    surface = palette.s,
                    onSurface = palette.g,
                    surfaceVariant = palette.l,
                    onSurfaceVariant = palette.i,
                    surfaceTint = palette.x,
                    inverseSurface = palette.g,
                    inverseOnSurface = palette.o,
                    outline = palette.j,
                    outlineVariant = palette.l,
                    scrim = palette.u,
                    surfaceBright = palette.m,
                    surfaceContainer = palette.q,
                    surfaceContainerHigh = palette.p,
                    surfaceContainerHighest = palette.n,
                    surfaceContainerLow = palette.r,
                    surfaceContainerLowest = palette.t,
                    surfaceDim = palette.s,
                )
            }
        }

        // Mirrors the dark branch with the light builder G_2.f. Any role added there needs its
        // light counterpart here.
        dynamicColor && !darkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = i0_2.b_4.current
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                // The inverse roles read the dark resources here, the reverse of the dark branch.
                // The error roles and scrim again take parameter defaults.
                G_2.f(
                    primary = E_2.a(context, android.R.color.system_primary_light),
                    onPrimary = E_2.a(context, android.R.color.system_on_primary_light),
                    primaryContainer = E_2.a(context, android.R.color.system_primary_container_light),
                    onPrimaryContainer = E_2.a(context, android.R.color.system_on_primary_container_light),
                    inversePrimary = E_2.a(context, android.R.color.system_primary_dark),
                    secondary = E_2.a(context, android.R.color.system_secondary_light),
                    onSecondary = E_2.a(context, android.R.color.system_on_secondary_light),
                    secondaryContainer = E_2.a(context, android.R.color.system_secondary_container_light),
                    onSecondaryContainer = E_2.a(context, android.R.color.system_on_secondary_container_light),
                    tertiary = E_2.a(context, android.R.color.system_tertiary_light),
                    onTertiary = E_2.a(context, android.R.color.system_on_tertiary_light),
                    tertiaryContainer = E_2.a(context, android.R.color.system_tertiary_container_light),
                    onTertiaryContainer = E_2.a(context, android.R.color.system_on_tertiary_container_light),
                    background = E_2.a(context, android.R.color.system_background_light),
                    onBackground = E_2.a(context, android.R.color.system_on_background_light),
                    surface = E_2.a(context, android.R.color.system_surface_light),
                    onSurface = E_2.a(context, android.R.color.system_on_surface_light),
                    surfaceVariant = E_2.a(context, android.R.color.system_surface_variant_light),
                    onSurfaceVariant = E_2.a(context, android.R.color.system_on_surface_variant_light),
                    surfaceTint = E_2.a(context, android.R.color.system_primary_light),
                    inverseSurface = E_2.a(context, android.R.color.system_surface_dark),
                    inverseOnSurface = E_2.a(context, android.R.color.system_on_surface_dark),
                    outline = E_2.a(context, android.R.color.system_outline_light),
                    outlineVariant = E_2.a(context, android.R.color.system_outline_variant_light),
                    surfaceBright = E_2.a(context, android.R.color.system_surface_bright_light),
                    surfaceContainer = E_2.a(context, android.R.color.system_surface_container_light),
                    surfaceContainerHigh = E_2.a(context, android.R.color.system_surface_container_high_light),
                    surfaceContainerHighest = E_2.a(context, android.R.color.system_surface_container_highest_light),
                    surfaceContainerLow = E_2.a(context, android.R.color.system_surface_container_low_light),
                    surfaceContainerLowest = E_2.a(context, android.R.color.system_surface_container_lowest_light),
                    surfaceDim = E_2.a(context, android.R.color.system_surface_dim_light),
                )
            else {
                // The same palette object serves both themes, so the light roles read different
                // fields from the dark palette branch.
                val palette = Q_2.a(context)
                // background, surface and surfaceBright share one field, and surfaceVariant and
                // surfaceContainerHighest share another.
                G_2.f(
                    primary = palette.y,
                    onPrimary = palette.v,
                    primaryContainer = palette.w,
                    onPrimaryContainer = palette.B,
                    inversePrimary = palette.x,
                    secondary = palette.F,
                    onSecondary = palette.C,
                    secondaryContainer = palette.D,
                    onSecondaryContainer = palette.I,
                    tertiary = palette.M,
                    onTertiary = palette.J,
                    tertiaryContainer = palette.K,
                    onTertiaryContainer = palette.P,
                    background = palette.b,
                    onBackground = palette.r,
                    surface = palette.b,
                    onSurface = palette.r,
                    surfaceVariant = palette.g,
                    onSurfaceVariant = palette.l,
                    surfaceTint = palette.y,
                    inverseSurface = palette.o,
                    inverseOnSurface = palette.d,
                    outline = palette.k,
                    outlineVariant = palette.i,
                    scrim = palette.u,
                    surfaceBright = palette.b,
                    surfaceContainer = palette.e,
                    surfaceContainerHigh = palette.f,
                    surfaceContainerHighest = palette.g,
                    surfaceContainerLow = palette.c,
                    surfaceContainerLowest = palette.a,
                    surfaceDim = palette.h,
                )
            }
        }

        // Reached when dynamicColor is false or the device is below API 31. Both fixed schemes
        // come from BaseColors.
        darkTheme -> darkColorScheme

        else -> lightColorScheme
    }

    l0_2.a(
        colorScheme = colorScheme,
        content = content
    )
}
