/*
 * Provides one status panel and two presets built on it. SopEmptyState shows the panel in the
 * neutral tone, and SopLoadingState centres it in the caller's Box in the info tone with a
 * spinner. The tone sets the panel background and the spinner colour, while the title and message
 * keep fixed text colours.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

/**
 * A titled message in the tone's colours; loading adds a spinner before it.
 */
@Composable
fun SopStatePanel(
    title: String,
    message: String,
    tone: SopTone = SopTone.Neutral,
    loading: Boolean = false
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = tone.containerColor
    ) {
        // The Row's 14dp gap is applied only between children that are present, so without the
        // spinner the text starts right at the 18dp padding.
        Row(
            modifier = Modifier.padding(18.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spinner is indeterminate. Only the loading flag decides whether it appears.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    strokeWidth = 3.dp,
                    color = tone.color
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium, color = SopPalette.textPrimary)
                Text(message, style = MaterialTheme.typography.bodyMedium, color = SopPalette.textSecondary)
            }
        }
    }
}

/**
 * The empty state uses the panel's defaults: neutral tone and no spinner.
 */
@Composable
fun SopEmptyState(title: String, message: String) {
    SopStatePanel(title = title, message = message)
}

@Composable
fun SopLoadingState(title: String, message: String, modifier: Modifier = Modifier) {
    // Only the loading preset accepts a modifier. For example, passing fillMaxSize places the
    // panel in the middle of the screen, while the default Modifier lets the Box simply wrap the
    // panel.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        SopStatePanel(title = title, message = message, tone = SopTone.Info, loading = true)
    }
}
