/*
 * Runs a material keyword search: the screen writes the query through onQueryChange, then search
 * trims it, calls the API on the IO dispatcher and folds the reply into one StateFlow of
 * SopQueryUiState. Blank input and failures go out as one-off text messages on a separate
 * SharedFlow. emptyMessage reads the current state to pick the placeholder text.
 */
package com.factory.sopmanager.ui.sop.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.factory.sopmanager.network.ApiService
import com.factory.sopmanager.network.RetrofitClient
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

class SopQueryViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(SopQueryUiState())
    val uiState: StateFlow<SopQueryUiState> = _uiState.asStateFlow()
    /**
     * Eight extra slots let emit usually return without suspending; with no collector subscribed,
     * a message is dropped.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Resolved on every access from the saved server URL and operator name, with a fixed fallback
     * when the name is empty.
     */
    private val api: ApiService
        get() = RetrofitClient.getApi(PrefsManager.getServerUrl(), PrefsManager.getOperatorName().ifEmpty { "操作员" })

    fun onQueryChange(value: String) { _uiState.update { it.copy(query = value) } }
    /**
     * Clearing hasSearched makes emptyMessage show the initial prompt again.
     */
    fun clearQuery() { _uiState.update { it.copy(query = "", results = emptyList(), hasSearched = false, isLoading = false) } }
    fun search() {
        val keyword = _uiState.value.query.trim()
        // Blank or whitespace-only input never reaches the network.
        if (keyword.isEmpty()) { emitToast("请输入料号关键字"); return }
        viewModelScope.launch {
            // hasSearched is set before the call, so emptyMessage shows the no-match text even
            // after a failed request.
            _uiState.update { it.copy(isLoading = true, hasSearched = true) }
            // Thrown errors land in onFailure; a reply with success false or null data clears
            // loading and shows the server message.
            runCatching { withContext(Dispatchers.IO) { api.sopQuery(keyword) } }
                .onSuccess { resp -> if (resp.success && resp.data != null) _uiState.update { it.copy(isLoading = false, results = resp.data.materials) } else { _uiState.update { it.copy(isLoading = false) }; emitToast("查询失败：${resp.message}") } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false) }; emitToast("网络错误：${e.message}") }
        }
    }
    fun emptyMessage(): String {
        val state = _uiState.value
        // For example, query " ab " with no results quotes "ab"; before any search, the generic
        // prompt shows.
        return if (state.hasSearched && state.results.isEmpty()) "未找到“${state.query.trim()}”相关记录" else "输入料号搜索周转记录"
    }
    /**
     * Runs in a coroutine so a suspended emit never blocks the caller.
     */
    private fun emitToast(message: String) { viewModelScope.launch { _events.emit(message) } }
}
