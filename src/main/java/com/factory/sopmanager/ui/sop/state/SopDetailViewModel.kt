/*
 * Drives a screen listing materials that are still checked out. It loads them for the schedule
 * teams saved in preferences, sorts them, and lets the user confirm a return or removal of one
 * item at a time. All screen state lives in one StateFlow of SopDetailUiState, while one-off toast
 * messages go through a buffered SharedFlow. Control runs askReturn or askRemove, then
 * confirmAction, then the API call, then refresh. A pending material number blocks new
 * confirmations until its request finishes.
 */
package com.factory.sopmanager.ui.sop.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.factory.sopmanager.network.RetrofitClient
import com.factory.sopmanager.network.model.SopOutstandingItem
import com.factory.sopmanager.network.model.SopRemoveOutstandingRequest
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.ui.sop.SopMaterialFolderResolver
import com.factory.sopmanager.util.DisplayTimeFormatter
import com.factory.sopmanager.util.PrefsManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SopDetailViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(SopDetailUiState())
    val uiState: StateFlow<SopDetailUiState> = _uiState.asStateFlow()

    /**
     * With no replay, messages emitted while nothing collects are dropped. Up to eight can wait
     * for a slow collector before emit suspends.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * The first load starts when the model is created. This works even though api is declared
     * below, because api is a getter with no backing field.
     */
    init { refresh() }

    /**
     * Preferences are read again on every access, so a changed server URL or operator name applies
     * to the next request. An empty operator name falls back to a fixed default.
     */
    private val api get() = RetrofitClient.getApi(
        PrefsManager.getServerUrl(),
        PrefsManager.getOperatorName().ifEmpty { "操作员" },
    )

    fun refresh() {
        val teams = PrefsManager.getScheduleTeams()
        // An empty team list becomes null, so the request carries no team filter; teams ["A","B"]
        // give "A,B".
        val teamsParam = teams.joinToString(",").takeIf { it.isNotEmpty() }
        viewModelScope.launch {
            // Teams are recorded before the request, so reloadIfTeamsChanged compares against the
            // last requested teams even when loading fails.
            _uiState.update { it.copy(isLoading = true, activeTeams = teams) }
            runCatching { withContext(Dispatchers.IO) { api.getOutstandingMaterials(teamsParam) } }
                .onSuccess { resp ->
                    val list = resp.data
                    // A successful response with null data is handled as a load failure.
                    if (resp.success && list != null) {
                        bindItems(list.materials)
                    } else {
                        _uiState.update { it.copy(isLoading = false) }
                        emitToast("加载失败：${resp.message}")
                    }
                }
                .onFailure {
                    _uiState.update { it.copy(isLoading = false) }
                    emitToast("网络错误：${it.message}")
                }
        }
    }

    fun summaryText(): String {
        val s = _uiState.value
        // For example, teams ["A","B"] with 3 items give "A、B · 在借中 3 项".
        val teamText = if (s.activeTeams.isEmpty()) "全部组别" else s.activeTeams.joinToString("、")
        return "$teamText · 在借中 ${s.items.size} 项"
    }

    /** 组别变了才重新加载 */
    fun reloadIfTeamsChanged() {
        if (PrefsManager.getScheduleTeams() != _uiState.value.activeTeams) refresh()
    }

    fun askReturn(materialNo: String) = ask(materialNo, SopDetailAction.RETURN)
    fun askRemove(materialNo: String) = ask(materialNo, SopDetailAction.REMOVE)

    private fun ask(materialNo: String, action: SopDetailAction) {
        // While a return or removal is in flight, new confirmation requests are ignored.
        if (_uiState.value.pendingMaterialNo == null) {
            _uiState.update { it.copy(confirm = SopDetailConfirm(materialNo, action)) }
        }
    }

    fun dismissConfirm() {
        _uiState.update { it.copy(confirm = null) }
    }

    fun confirmAction() {
        val confirm = _uiState.value.confirm ?: return
        val materialNo = confirm.materialNo
        // One update both closes the dialog and sets the lock that ask checks.
        _uiState.update { it.copy(confirm = null, pendingMaterialNo = materialNo) }
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // Each branch reduces the response to a pair of the success flag and the
                    // affected count, and missing data counts as zero.
                    when (confirm.action) {
                        SopDetailAction.RETURN -> api.sopReturn(SopTransactionRequest(listOf(materialNo))).let {
                            it.success to (it.data?.recorded ?: 0)
                        }
                        SopDetailAction.REMOVE -> api.removeOutstanding(SopRemoveOutstandingRequest(listOf(materialNo))).let {
                            it.success to (it.data?.removed ?: 0)
                        }
                    }
                }
            }
                .onSuccess { (ok, affected) ->
                    _uiState.update { it.copy(pendingMaterialNo = null) }
                    val verb = if (confirm.action == SopDetailAction.RETURN) "归还" else "删除"
                    // A success flag with zero affected records is reported as not taking effect.
                    // Both paths reload the list so it matches the server.
                    if (ok && affected > 0) {
                        emitToast("$materialNo 已$verb")
                        refresh()
                    } else {
                        emitToast("$verb 未生效，该记录可能已被处理")
                        refresh()
                    }
                }
                .onFailure {
                    // After a thrown error no refresh runs, so the list keeps its current rows.
                    _uiState.update { s -> s.copy(pendingMaterialNo = null) }
                    emitToast("操作失败：${it.message}")
                }
        }
    }

    private fun bindItems(source: List<SopOutstandingItem>) {
        val detailItems = source.map { item ->
            val folder = SopMaterialFolderResolver.resolve(item.materialNo)
            ComposeSopDetailItem(
                material = item,
                folderTitle = folder.title,
                elapsedDays = DisplayTimeFormatter.calculateElapsedDays(item.lastCheckoutAt) ?: 1,
            )
        }.sortedWith(
            compareByDescending<ComposeSopDetailItem> { it.elapsedDays }
                .thenComparator { l, r -> SopMaterialFolderResolver.compareMaterialNos(l.material.materialNo, r.material.materialNo) },
        )
        _uiState.update { it.copy(isLoading = false, items = detailItems) }
    }

    private fun emitToast(message: String) {
        // Emitting in a new coroutine keeps this callable from non-suspending code.
        viewModelScope.launch { _events.emit(message) }
    }
}
