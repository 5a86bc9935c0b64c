/*
 * Builds the home menu as a scrollable column of five tappable cards, each wired to its own
 * callback. The menu holds no state and does not navigate by itself. Every tap goes out through
 * the caller's lambdas. HomeEntry draws one card with a title, a description and a trailing arrow,
 * using the same surface, border and shadow rules as SopMaterialCard.
 */
package com.factory.sopmanager.ui.sop.compose.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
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
 * The home menu: one entry per SOP screen, titled like the screen it opens.
 */
@Composable
fun SopHomeScreen(
    onSopDemandClick: () -> Unit,
    onSopCheckoutClick: () -> Unit,
    onSopReturnClick: () -> Unit,
    onSopQueryClick: () -> Unit,
    onSopDetailClick: () -> Unit
) {
    // verticalScroll comes before padding, so the 20dp padding scrolls together with the entries.
    // On short screens the lower entries stay reachable by scrolling.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The order of these calls is the order on screen. HomeMenuTest finds the entries by these
        // exact titles, so renaming one also requires changing that test.
        HomeEntry("排程需求", "查看未来三天排程所需的 SOP", onSopDemandClick)
        HomeEntry("取用 SOP", "扫码登记取用的 SOP 文件夹", onSopCheckoutClick)
        HomeEntry("归还 SOP", "扫码归还在借中的 SOP", onSopReturnClick)
        HomeEntry("SOP 查询", "按料号查询借还记录", onSopQueryClick)
        HomeEntry("SOP 明细", "查看在借明细，滑动归还或删除", onSopDetailClick)
    }
}

@Composable
private fun HomeEntry(title: String, description: String, onClick: () -> Unit) {
    // The onClick overload of Surface makes the whole card the click target and gives it button
    // semantics. Its ripple is clipped to the 22dp shape.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = SopPalette.surface,
        shadowElevation = if (SopPalette.isDark) 0.dp else SopPalette.cardShadowElevation,
        border = BorderStroke(1.dp, SopPalette.border)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) leaves room for the arrow, so long descriptions wrap instead of pushing
            // the arrow out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = SopPalette.textPrimary
                )
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = SopPalette.textSecondary
                )
            }
            // The arrow is decorative and has a null description. The title and description text
            // already describe the entry.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = SopPalette.primary)
        }
    }
}
