package com.factory.sopmanager.ui.sop.compose.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.factory.sopmanager.network.model.SopScheduleDemandSummary
import com.factory.sopmanager.network.model.SopScheduleMaterialItem
import com.factory.sopmanager.ui.sop.compose.components.SopListContainer
import com.factory.sopmanager.ui.sop.compose.components.SopSummaryBar
import com.factory.sopmanager.ui.sop.state.SopDemandUiState

@Composable
private fun BoxScope.SopDemandContent(summary: SopScheduleDemandSummary?, materials: List<SopScheduleMaterialItem>, state: SopDemandUiState) {
    SopListContainer(contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 20.dp)) {
        // A null summary drops only the summary row; the material cards still render.
        summary?.let {
            item {
                SopSummaryBar("共 ${it.totalMaterials} 个料号，在借中 ${it.onLoan}，未取用 ${it.available}")
            }
        }
        // materialName is the lazy-list key, so it must be unique per list; a duplicate name makes
        // Compose throw.
        items(materials, key = { it.materialName }) { item ->
            ScheduleMaterialCard(item = item, activeTeams = state.activeTeams)
        }
    }
}
