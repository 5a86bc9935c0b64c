package com.factory.sopmanager.ui.sop.compose.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// One name chip per employee scheduled on the material.
@Composable
private fun FlowRowScope.EmployeeChipsContent(allEmployees: List<String>) {
    // Needs a FlowRow parent so chips wrap onto new lines; an empty list draws nothing, and
    // duplicate names each get their own chip.
    for (name in allEmployees) {
        Surface(shape = RoundedCornerShape(6.dp), color = NameChipBg) {
            Text(name, Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = NameChipText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        }
    }
}
