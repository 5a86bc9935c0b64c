/*
 * Maps each SopTone to a foreground and a background colour from SopPalette, and uses both in a
 * small rounded one-line chip. Both mappings are composable getters, so they can only be read from
 * composable code. Other SOP components read them to colour their own surfaces.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

/** Foreground colour of a tone. */
internal val SopTone.color: Color
    /**
     * Neither when expression has an else branch, so a newly added tone will not compile until it
     * is mapped in both.
     */
    @Composable get() = when (this) {
        SopTone.Neutral -> SopPalette.textSecondary
        // Primary and Info share a foreground colour and differ only in their backgrounds.
        SopTone.Primary, SopTone.Info -> SopPalette.primary
        SopTone.Success -> SopPalette.success
        SopTone.Warning -> SopPalette.warning
        SopTone.Error -> SopPalette.error
    }

/** Background colour of a tone. */
internal val SopTone.containerColor: Color
    @Composable get() = when (this) {
        SopTone.Neutral -> SopPalette.chip
        SopTone.Primary -> SopPalette.primaryMuted
        SopTone.Info -> SopPalette.infoBg
        SopTone.Success -> SopPalette.successMuted
        SopTone.Warning -> SopPalette.warningMuted
        SopTone.Error -> SopPalette.errorMuted
    }

@Composable
fun SopStatusChip(text: String, tone: SopTone) {
    Surface(shape = RoundedCornerShape(8.dp), color = tone.containerColor) {
        // maxLines = 1 without an overflow setting clips a long label rather than ellipsizing it.
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            color = tone.color,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
        )
    }
}
