/*
 * Supplies a reusable composable label for a button's RowScope content slot.
 */
package com.factory.sopmanager.ui.settings.compose.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

/**
 * Draws fixed text in the palette's primary color; as a RowScope extension it fits Material3
 * button content lambdas directly.
 */
internal val reloadButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "重新读取",
        color = SopPalette.primary
    )
}
