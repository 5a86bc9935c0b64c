/*
 * Renders one material as a bordered card with the caller's text on the left, then a status chip
 * from SopStatusChip, then an optional remove button. The text column always shows the material
 * number, followed by whichever of the detail, helper and highlight lines are non-blank, in that
 * order. All colours come from SopPalette, except the chip, which uses the caller's tone.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

/**
 * One material: its number and status chip, then up to three lines of text; a blank line is left
 * out. With onAction the card gets a remove button.
 */
@Composable
fun SopMaterialCard(
    materialNo: String,
    statusText: String,
    statusTone: SopTone,
    detailText: String = "",
    helperText: String = "",
    highlightText: String = "",
    onAction: (() -> Unit)? = null
) {
    // In the dark palette the shadow is set to 0dp, and the 1dp border alone separates the card
    // from the background.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = SopPalette.surface,
        shadowElevation = if (SopPalette.isDark) 0.dp else SopPalette.cardShadowElevation,
        border = BorderStroke(1.dp, SopPalette.border)
    ) {
        // The end padding is smaller than the start padding. When the IconButton is present, its
        // own touch area already spaces it from the right edge.
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 14.dp, end = 8.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column only the width left after the chip and the button.
            // Long text therefore wraps instead of pushing them off the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = materialNo,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = SopPalette.textPrimary
                )
                // Each optional line is checked with isNotBlank. An empty or whitespace-only
                // string, such as the default "", adds neither a line nor a 4dp gap.
                if (detailText.isNotBlank()) {
                    Text(detailText, style = MaterialTheme.typography.bodyMedium, color = SopPalette.textSecondary)
                }
                if (helperText.isNotBlank()) {
                    Text(helperText, style = MaterialTheme.typography.bodyMedium, color = SopPalette.textMuted)
                }
                if (highlightText.isNotBlank()) {
                    // The highlight line stands out through the warning colour and the labelLarge
                    // style.
                    Text(highlightText, style = MaterialTheme.typography.labelLarge, color = SopPalette.warning)
                }
            }
            SopStatusChip(text = statusText, tone = statusTone)
            // A null onAction removes the button entirely instead of showing it disabled. The
            // button calls onAction with no argument, so the caller's lambda must already capture
            // which material to remove.
            if (onAction != null) {
                IconButton(onClick = onAction) {
                    Icon(Icons.Filled.Close, contentDescription = "移除", tint = SopPalette.textSecondary)
                }
            }
        }
    }
}
