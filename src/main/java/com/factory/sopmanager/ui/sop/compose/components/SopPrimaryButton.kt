/*
 * Draws the main action button of the SOP screens: full width, 56dp high, rounded, in the primary
 * palette colours.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

@Composable
fun SopPrimaryButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    // When enabled is false, the button ignores clicks and switches to the chip background with
    // muted text. The caller controls availability only through this flag.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        shape = RoundedCornerShape(18.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = SopPalette.primary,
            contentColor = SopPalette.onPrimary,
            disabledContainerColor = SopPalette.chip,
            disabledContentColor = SopPalette.textMuted
        )
    ) {
        // No maxLines is set, so a long label wraps inside the fixed 56dp height.
        Text(text, fontWeight = FontWeight.ExtraBold)
    }
}
