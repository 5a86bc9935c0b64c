package com.factory.sopmanager.ui.sop.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

object SopPalette {
    /**
     * Reads the provided palette's own flag rather than querying the system theme.
     */
    val IsDark: Boolean @Composable get() = LocalSopPalette.current.isDark

    val Background: Color @Composable get() = LocalSopPalette.current.background
    val Surface: Color @Composable get() = LocalSopPalette.current.surface
    val SurfaceRaised: Color @Composable get() = LocalSopPalette.current.surfaceRaised
    val SurfaceAlt: Color @Composable get() = LocalSopPalette.current.surfaceAlt
    val Border: Color @Composable get() = LocalSopPalette.current.border
    val Primary: Color @Composable get() = LocalSopPalette.current.primary
    val PrimaryMuted: Color @Composable get() = LocalSopPalette.current.primaryMuted
    val Success: Color @Composable get() = LocalSopPalette.current.success
    val SuccessMuted: Color @Composable get() = LocalSopPalette.current.successMuted
    val Warning: Color @Composable get() = LocalSopPalette.current.warning
    val WarningMuted: Color @Composable get() = LocalSopPalette.current.warningMuted
    val Error: Color @Composable get() = LocalSopPalette.current.error
    val ErrorMuted: Color @Composable get() = LocalSopPalette.current.errorMuted
    val TextPrimary: Color @Composable get() = LocalSopPalette.current.textPrimary
    val TextSecondary: Color @Composable get() = LocalSopPalette.current.textSecondary
    val TextMuted: Color @Composable get() = LocalSopPalette.current.textMuted
    val Toolbar: Color @Composable get() = LocalSopPalette.current.toolbar
    val StatusBar: Color @Composable get() = LocalSopPalette.current.statusBar
    val NavigationBar: Color @Composable get() = LocalSopPalette.current.navigationBar
    /**
     * Shadow elevations come from the palette too, so they can differ per palette.
     */
    val CardShadowElevation: Dp @Composable get() = LocalSopPalette.current.cardShadowElevation
    val RaisedShadowElevation: Dp @Composable get() = LocalSopPalette.current.raisedShadowElevation
}
