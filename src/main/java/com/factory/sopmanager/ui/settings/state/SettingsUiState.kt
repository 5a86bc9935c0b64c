/*
 * Immutable settings-screen state combining operator, server, version and theme values with team
 * selection data.
 */
package com.factory.sopmanager.ui.settings.state

import com.factory.sopmanager.network.model.SopScheduleTeamItem

/**
 * Teams start as an empty list and empty set with loading off; teamsError stays null unless set,
 * and selectedTeams holds strings rather than team items.
 */
data class SettingsUiState(
    val operatorName: String = "",
    val serverUrl: String = "",
    val versionText: String = "",
    val isDarkMode: Boolean = false,
    val availableTeams: List<SopScheduleTeamItem> = emptyList(),
    val selectedTeams: Set<String> = emptySet(),
    val isLoadingTeams: Boolean = false,
    val teamsError: String? = null
)
