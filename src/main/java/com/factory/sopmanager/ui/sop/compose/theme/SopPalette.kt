/*
 * Gives composables one place to read SOP theme colors and shadow elevations. Each getter except
 * onPrimary reads LocalSopPalette.current on every access, so values follow whichever palette is
 * current at that point in composition, while onPrimary comes from the Material 3 color scheme.
 */
package com.factory.sopmanager.ui.sop.compose.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Holds no state of its own, so providing a different palette changes every value read here.
 */
object SopPalette {
    val isDark: Boolean @Composable get() = LocalSopPalette.current.isDark

    val background: Color @Composable get() = LocalSopPalette.current.background
    val surface: Color @Composable get() = LocalSopPalette.current.surface
    val surfaceRaised: Color @Composable get() = LocalSopPalette.current.surfaceRaised
    val surfaceAlt: Color @Composable get() = LocalSopPalette.current.surfaceAlt
    val border: Color @Composable get() = LocalSopPalette.current.border
    val primary: Color @Composable get() = LocalSopPalette.current.primary
    val primaryMuted: Color @Composable get() = LocalSopPalette.current.primaryMuted
    val success: Color @Composable get() = LocalSopPalette.current.success
    val successMuted: Color @Composable get() = LocalSopPalette.current.successMuted
    val warning: Color @Composable get() = LocalSopPalette.current.warning
    val warningMuted: Color @Composable get() = LocalSopPalette.current.warningMuted
    val error: Color @Composable get() = LocalSopPalette.current.error
    val errorMuted: Color @Composable get() = LocalSopPalette.current.errorMuted
    val textPrimary: Color @Composable get() = LocalSopPalette.current.textPrimary
    val textSecondary: Color @Composable get() = LocalSopPalette.current.textSecondary
    val textMuted: Color @Composable get() = LocalSopPalette.current.textMuted
    val toolbar: Color @Composable get() = LocalSopPalette.current.toolbar
    val statusBar: Color @Composable get() = LocalSopPalette.current.statusBar
    val navigationBar: Color @Composable get() = LocalSopPalette.current.navigationBar
    /**
     * Alias of surfaceAlt, so chips change whenever surfaceAlt does.
     */
    val chip: Color @Composable get() = LocalSopPalette.current.surfaceAlt
    /**
     * Alias of primaryMuted, so info backgrounds always match it.
     */
    val infoBg: Color @Composable get() = LocalSopPalette.current.primaryMuted
    /**
     * Read from MaterialTheme rather than the SOP palette, so it follows the Material color
     * scheme, not the palette's primary.
     */
    val onPrimary: Color @Composable get() = MaterialTheme.colorScheme.onPrimary
    /**
     * Elevations are read per palette as well, through the same local.
     */
    val cardShadowElevation: Dp @Composable get() = LocalSopPalette.current.cardShadowElevation
    val raisedShadowElevation: Dp @Composable get() = LocalSopPalette.current.raisedShadowElevation
}
