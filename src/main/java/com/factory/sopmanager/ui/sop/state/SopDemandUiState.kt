package com.factory.sopmanager.ui.sop.state

import com.factory.sopmanager.network.model.SopScheduleDemandSummary
import com.factory.sopmanager.network.model.SopScheduleMaterialItem

/**
 * SOP 需求页 UI 状态，当前 Tab 由 selectedTab 区分。
 */
data class SopDemandUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val selectedTab: Int = 0,
    val tabLabels: List<String> = emptyList(),
    val scheduleDate: String? = null,
    val materials: List<SopScheduleMaterialItem> = emptyList(),
    val summary: SopScheduleDemandSummary? = null,
    val activeTeams: List<String> = emptyList(),
    val availableTeams: List<String> = emptyList(),
    val visibleTeams: Set<String> = emptySet(),
    val emptyHint: String? = null
) {
    /** activeTeams 为空时以 availableTeams 兜底作为候选 */
    val candidateTeams: List<String>
        get() = if (activeTeams.isEmpty()) availableTeams else activeTeams
}
