/*
 * Themes the SOP Compose screens from two fixed palettes, choosing light or dark from the system
 * setting on every composition. SopTheme pairs each token set with a Material3 color scheme built
 * from that same set, so Material components and SOP-specific code read matching colors. The
 * tokens travel down the tree through LocalSopPalette, and the Material scheme and typography
 * through MaterialTheme. A side effect writes the chosen palette's bar colors onto the hosting
 * Activity window. The palettes and schemes are file-level values created once, in declaration
 * order.
 */
package com.factory.sopmanager.ui.sop.compose.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

/**
 * Theme entry point for the SOP compose screens.
 *
 * It:
 *   1. Picks [LightSopPalette] or [DarkSopPalette] based on the OS theme.
 *   2. Builds a Material3 [ColorScheme] so any Material component
 *      (Button, Snackbar, etc.) inherits the palette colors.
 *   3. Exposes the raw [SopPaletteTokens] via [LocalSopPalette] so SOP-only
 *      surfaces can grab semantic colors without going through
 *      `MaterialTheme.colorScheme`.
 *   4. Synchronizes the system status / navigation bars to the palette.
 */
@Composable
fun SopTheme(content: @Composable () -> Unit) {
    // Reading the system setting here means a change to it recomposes SopTheme, which swaps both
    // the tokens and the scheme together.
    val isDark = isSystemInDarkTheme()
    val tokens = if (isDark) DarkSopPalette else LightSopPalette
    // The scheme is chosen by the same flag as the tokens, so the two can never disagree.
    val scheme = if (isDark) DarkSopColorScheme else LightSopColorScheme

    val view = LocalView.current
    // Preview and layout-editor rendering has no real Activity window, so bar styling is skipped
    // there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar colors are written again
        // whenever isDark changes.
        SideEffect {
            // If the context is not directly an Activity, the cast gives null and the bars are
            // left as they are.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            window.statusBarColor = tokens.statusBar.toArgb()
            // Both bar colors come from the active token set.
            window.navigationBarColor = tokens.navigationBar.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                // This is false in both modes, so status bar icons are drawn light whatever
                // palette is active.
                isAppearanceLightStatusBars = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Navigation bar icons turn dark only in light mode, and this is set only on
                    // API 26 and above.
                    isAppearanceLightNavigationBars = !isDark
                }
            }
        }
    }

    // LocalSopPalette is a static local, so providing a different token set recomposes the whole
    // content subtree rather than only its readers.
    CompositionLocalProvider(LocalSopPalette provides tokens) {
        // MaterialTheme sits inside the provider, so content can read both LocalSopPalette and
        // MaterialTheme.
        MaterialTheme(
            colorScheme = scheme,
            typography = SopTypography,
            content = content,
        )
    }
}

/**
 * Arguments are positional, so their order must follow the SopPaletteTokens constructor. The
 * leading boolean is false here and true in DarkSopPalette, and the trailing dp values are 4 and 8
 * here but 0 in the dark set.
 */
private val LightSopPalette = SopPaletteTokens(
    false,
    Color(0xFFF5F7FA),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0xFFF8F9FA),
    Color(0xFFE0E0E0),
    Color(0xFF0CB7A7),
    Color(0xFFE6FAF7),
    Color(0xFF2F855A),
    Color(0xFFECFDF3),
    Color(0xFFF59E0B),
    Color(0xFFFFF7E6),
    Color(0xFFE35D5D),
    Color(0xFFFFF1F1),
    Color(0xFF333333),
    Color(0xFF666666),
    Color(0xFF8A8F98),
    Color(0xFF0CB7A7),
    Color(0xFF0CB7A7),
    Color(0xFFF5F7FA),
    4.dp,
    8.dp,
)

/**
 * This set is also LocalSopPalette's default, so code outside SopTheme gets dark tokens.
 */
private val DarkSopPalette = SopPaletteTokens(
    true,
    Color(0xFF09121E),
    Color(0xFF101C2E),
    Color(0xFF15243A),
    Color(0xFF1C304C),
    Color(0xFF27415F),
    Color(0xFF19D4C0),
    Color(0xFF123C40),
    Color(0xFF47D289),
    Color(0xFF103629),
    Color(0xFFFFB547),
    Color(0xFF3D2A11),
    Color(0xFFFF6B6B),
    Color(0xFF412023),
    Color(0xFFF3F7FC),
    Color(0xFF9AB1C9),
    Color(0xFF7288A0),
    Color(0xFF09121E),
    Color(0xFF09121E),
    Color(0xFF09121E),
    0.dp,
    0.dp,
)

// Falls back to the dark palette when no SopTheme is in the hierarchy.
internal val LocalSopPalette: ProvidableCompositionLocal<SopPaletteTokens> =
    staticCompositionLocalOf { DarkSopPalette }

/**
 * Material3 [ColorScheme] derived from [LightSopPalette] and
 * [DarkSopPalette]. Slots not listed keep the Material3 defaults.
 */
private val LightSopColorScheme = lightColorScheme(
    primary = LightSopPalette.primary,
    onPrimary = Color.White,
    secondary = LightSopPalette.warning,
    onSecondary = Color(0xFF3B2A00),
    tertiary = LightSopPalette.success,
    onTertiary = Color.White,
    background = LightSopPalette.background,
    onBackground = LightSopPalette.textPrimary,
    surface = LightSopPalette.surface,
    onSurface = LightSopPalette.textPrimary,
    surfaceVariant = LightSopPalette.surfaceAlt,
    onSurfaceVariant = LightSopPalette.textSecondary,
    error = LightSopPalette.error,
    onError = Color.White,
    outline = LightSopPalette.border,
)

/**
 * Top-level values are initialized in file order, so both palettes must stay declared above these
 * schemes. Here surfaceVariant uses surfaceRaised where the light scheme uses surfaceAlt, and
 * every on-color is a fixed value rather than a token.
 */
private val DarkSopColorScheme = darkColorScheme(
    primary = DarkSopPalette.primary,
    onPrimary = Color(0xFF04131D),
    secondary = DarkSopPalette.warning,
    onSecondary = Color(0xFF1F1404),
    tertiary = DarkSopPalette.success,
    onTertiary = Color(0xFF07160F),
    background = DarkSopPalette.background,
    onBackground = DarkSopPalette.textPrimary,
    surface = DarkSopPalette.surface,
    onSurface = DarkSopPalette.textPrimary,
    surfaceVariant = DarkSopPalette.surfaceRaised,
    onSurfaceVariant = DarkSopPalette.textSecondary,
    error = DarkSopPalette.error,
    onError = Color.White,
    outline = DarkSopPalette.border,
)

// Typography hierarchy for SOP screens; slots not listed keep the
// Material3 defaults.
private val SopTypography = Typography(
    headlineSmall = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 28.sp),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp),
    titleMedium = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 21.sp),
    bodyLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium, lineHeight = 20.sp),
    bodyMedium = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp),
    labelLarge = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Bold, lineHeight = 16.sp),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 14.sp),
    labelSmall = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium, lineHeight = 13.sp),
)
