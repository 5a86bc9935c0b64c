package com.factory.sopmanager.ui.sop.compose.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Compose palette tokens: surface, accent, text and system bar colors, plus
 * shadow elevations.
 */
data class SopPaletteTokens(
    val isDark: Boolean,
    val background: Color,
    val surface: Color,
    val surfaceRaised: Color,
    val surfaceAlt: Color,
    val border: Color,
    val primary: Color,
    val primaryMuted: Color,
    val success: Color,
    val successMuted: Color,
    val warning: Color,
    val warningMuted: Color,
    val error: Color,
    val errorMuted: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val toolbar: Color,
    val statusBar: Color,
    val navigationBar: Color,
    val cardShadowElevation: Dp,
    val raisedShadowElevation: Dp
)
