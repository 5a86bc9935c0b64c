package com.factory.sopmanager.ui.sop.compose.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun OtherTeamHolderText(holder: String) {
    // Padding and text style match a name chip but with no chip background behind it.
    Text(holder, Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = OtherTeamText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
}
