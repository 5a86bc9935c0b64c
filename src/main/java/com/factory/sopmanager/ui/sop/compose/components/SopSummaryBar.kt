/*
 * Shows a block of summary text in a full-width bordered strip on the raised surface colour, with
 * no shadow.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

@Composable
fun SopSummaryBar(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = SopPalette.surfaceRaised,
        border = BorderStroke(1.dp, SopPalette.border)
    ) {
        // No maxLines is set, so long text wraps and the bar grows taller.
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
            color = SopPalette.textPrimary,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
        )
    }
}
