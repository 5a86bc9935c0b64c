/*
 * Holds a schedule-demand screen's state as a StateFlow, with one-off toast messages sent on a
 * SharedFlow. Each tab stands for a date from tomorrow onward, and the team chips filter which
 * teams' material demand is fetched. Every tab change, chip toggle or team-settings change
 * restarts two loads. The teams load fills the chips, and the demand load fills the materials
 * list. Each restart cancels the previous job of the same kind, so only the newest request writes
 * state.
 */
package com.factory.sopmanager.ui.sop.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.factory.sopmanager.network.ApiService
import com.factory.sopmanager.network.RetrofitClient
import com.factory.sopmanager.network.model.SopScheduleMaterialItem
import com.factory.sopmanager.ui.sop.SopMaterialFolderResolver
import com.factory.sopmanager.util.PrefsManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SopDemandViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(SopDemandUiState())
    val uiState: StateFlow<SopDemandUiState> = _uiState.asStateFlow()

    /**
     * With no replay, a message emitted while nothing collects is dropped. The buffer lets up to
     * eight messages wait for slow collectors.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * This is the date form sent to both API calls.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val labelFormat = SimpleDateFormat("M/d", Locale.getDefault())

    // The latest loads; a newer one cancels them, so an earlier day's answer can't land on this one.
    private var teamsJob: Job? = null
    private var demandJob: Job? = null

    /**
     * State is seeded before the first loads because loadDemand reads visibleTeams and activeTeams
     * synchronously when it is called.
     */
    init {
        val teams = PrefsManager.getScheduleTeams()
        _uiState.update {
            it.copy(
                tabLabels = buildTabLabels(),
                activeTeams = teams,
                visibleTeams = teams.toSet()
            )
        }
        loadTeams(0)
        loadDemand(0)
    }

    /**
     * The getter runs on every access, so each request reads the current server URL and operator
     * name from preferences.
     */
    private val api: ApiService get() = RetrofitClient.getApi(
        PrefsManager.getServerUrl(),
        PrefsManager.getOperatorName().ifEmpty { "操作员" }
    )

    /**
     * Unchecking the last visible team is ignored, which keeps at least one chip selected. For
     * example, with {A} visible, toggling A leaves state and data unchanged.
     */
    fun onTeamChipToggled(team: String) {
        val state = _uiState.value
        val visible = state.visibleTeams.toMutableSet()
        if (visible.contains(team)) {
            visible.remove(team)
            if (visible.isEmpty()) return
        } else {
            visible.add(team)
        }
        _uiState.update { it.copy(visibleTeams = visible) }
        loadDemand(state.selectedTab)
    }

    fun onTabSelected(tab: Int) {
        if (tab == _uiState.value.selectedTab) return
        _uiState.update { it.copy(selectedTab = tab) }
        loadTeams(tab)
        loadDemand(tab)
    }

    private fun loadTeams(tabIndex: Int) {
        val date = getDateString(tabIndex)
        // With no configured teams the chips start again from every team, so the demand load that
        // runs beside this one asks for all teams rather than the previous day's selection.
        _uiState.update { if (it.activeTeams.isEmpty()) it.copy(visibleTeams = emptySet()) else it }
        teamsJob?.cancel()
        teamsJob = viewModelScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.getSopScheduleTeams(date) } }
                .onSuccess { resp ->
                    val teams = resp.data?.teams.orEmpty().map { it.team }
                    _uiState.update {
                        it.copy(
                            availableTeams = teams,
                            visibleTeams = if (it.activeTeams.isEmpty()) teams.toSet() else it.visibleTeams
                        )
                    }
                }
                .onFailure { if (it !is CancellationException) _uiState.update { s -> s.copy(availableTeams = emptyList()) } }
        }
    }

    /**
     * This is a list comparison, so the same teams in a different order also count as a change and
     * trigger a reload.
     */
    fun reloadIfTeamsChanged() {
        val teams = PrefsManager.getScheduleTeams()
        if (teams == _uiState.value.activeTeams) return
        _uiState.update { it.copy(activeTeams = teams, visibleTeams = teams.toSet()) }
        loadTeams(_uiState.value.selectedTab)
        loadDemand(_uiState.value.selectedTab)
    }

    fun refresh() {
        loadTeams(_uiState.value.selectedTab)
        // Silent refreshes set isRefreshing instead of isLoading, so the full loading state is not
        // shown.
        loadDemand(_uiState.value.selectedTab, silent = true)
    }

    private fun loadDemand(tabIndex: Int, silent: Boolean = false) {
        val date = getDateString(tabIndex)
        val s = _uiState.value
        // An empty visible set falls back to the configured teams. If both are empty, teamsParam
        // is null and no team filter is sent. Visible {A, B} becomes "A,B".
        val teamSet = if (s.visibleTeams.isEmpty()) s.activeTeams.toSet() else s.visibleTeams
        val teamsParam = teamSet.joinToString(",").ifEmpty { null }
        demandJob?.cancel()
        demandJob = viewModelScope.launch {
            if (!silent) _uiState.update { it.copy(isLoading = true) }
            else _uiState.update { it.copy(isRefreshing = true) }

            runCatching { withContext(Dispatchers.IO) { api.getSopScheduleDemand(date, teamsParam) } }
                .onSuccess { resp ->
                    val data = resp.data
                    val materials = data?.materials.orEmpty()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            scheduleDate = data?.scheduleDate ?: date,
                            materials = materials,
                            summary = data?.summary,
                            // Only surface the server message when it is not the generic success text and nothing came back
                            emptyHint = if (resp.message.isNotBlank() && resp.message != "操作成功" && materials.isEmpty()) {
                                resp.message
                            } else null
                        )
                    }
                }
                .onFailure {
                    // A cancelled load returns without clearing the loading flags or showing a
                    // toast, because the newer job that replaced it owns those flags.
                    if (it is CancellationException) return@launch
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false
                        )
                    }
                    emitToast("加载排程需求失败")
                }
        }
    }

    /**
     * Sorts samples first, then small orders, then everything else. Within each group, items not
     * on loan come before on_loan ones, and ties are settled by comparing material names. A
     * small_order item therefore precedes any other-category item, even one that is not on loan.
     */
    fun buildMaterials(): List<SopScheduleMaterialItem> {
        return _uiState.value.materials.sortedWith(
            compareBy<SopScheduleMaterialItem> { categoryRank(it.orderCategory) }
                .thenBy { if (it.sopStatus == "on_loan") 1 else 0 }
                .thenComparator { first, second ->
                    SopMaterialFolderResolver.compareMaterialNos(first.materialName, second.materialName)
                }
        )
    }

    private fun categoryRank(category: String?): Int = when (category) {
        "sample" -> 0
        "small_order" -> 1
        else -> 2
    }

    // Tab 0 is tomorrow, tab 1 the day after, and so on
    private fun getDateString(tabIndex: Int): String {
        val cal = Calendar.getInstance()
        // The offset is tabIndex + 1, so tab 2 is three days ahead.
        cal.add(Calendar.DATE, tabIndex + 1)
        return dateFormat.format(cal.time)
    }

    private fun buildTabLabels(): List<String> {
        val cal = Calendar.getInstance()
        // Offsets 1 to 3 give the labels for tabs 0 to 2, matching getDateString. Each offset is
        // added to a clone, so every label counts from the same base time.
        return (1..3).map { offset ->
            (cal.clone() as Calendar).apply { add(Calendar.DATE, offset) }.let { labelFormat.format(it.time) }
        }
    }

    private fun emitToast(message: String) {
        // The emit runs in a coroutine because it can suspend when the buffer is full.
        viewModelScope.launch { _events.emit(message) }
    }
}
