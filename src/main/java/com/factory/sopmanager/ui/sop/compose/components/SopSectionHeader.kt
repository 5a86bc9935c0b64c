/*
 * Renders a collapsible section's header as one clickable row. The caller owns the expanded flag
 * and must flip it in onToggle. The row only mirrors the flag through the arrow direction and its
 * content description.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

/**
 * A folder's header row: title, item count and an arrow; tapping anywhere calls onToggle.
 */
@Composable
fun SopSectionHeader(
    title: String,
    count: Int,
    expanded: Boolean,
    onToggle: () -> Unit
) {
    // The modifier order matters here. clip comes before clickable, so the press ripple is cut to
    // the rounded shape, and padding comes after clickable, so the padded area is also part of the
    // touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onToggle)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = SopPalette.textPrimary,
            modifier = Modifier.weight(1f)
        )
        // The count is shown as given, so 3 becomes "3 项" in a Primary-tone chip. Zero and
        // negative values get no special handling.
        SopStatusChip(text = "$count 项", tone = SopTone.Primary)
        Spacer(Modifier.width(8.dp))
        // The arrow points up while expanded and down while collapsed. The description names what
        // a tap would do, so it reads "收起" when expanded.
        Icon(
            imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
            contentDescription = if (expanded) "收起" else "展开",
            tint = SopPalette.textSecondary
        )
    }
}
