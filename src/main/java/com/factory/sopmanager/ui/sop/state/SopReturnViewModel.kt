/*
 * Drives a screen for returning checked-out materials. It loads the outstanding list from the
 * server into a map keyed by material number, accepts a scanned code only if it is in that map and
 * not yet scanned, and submits the scanned numbers as one return. All screen state is one
 * immutable SopReturnUiState in a StateFlow, always replaced through copy, while one-off messages
 * go out on a separate SharedFlow. refresh runs at construction and after every successful submit,
 * and each refresh drops scanned items that are no longer outstanding.
 */
package com.factory.sopmanager.ui.sop.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.factory.sopmanager.network.ApiService
import com.factory.sopmanager.network.RetrofitClient
import com.factory.sopmanager.network.model.SopOutstandingItem
import com.factory.sopmanager.network.model.SopReturnResult
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.ui.sop.ChecklistSectionGroup
import com.factory.sopmanager.ui.sop.SopChecklistItem
import com.factory.sopmanager.ui.sop.SopMaterialFolderResolver
import com.factory.sopmanager.util.DisplayTimeFormatter
import com.factory.sopmanager.util.PrefsManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SopReturnViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(SopReturnUiState())
    val uiState: StateFlow<SopReturnUiState> = _uiState.asStateFlow()

    /**
     * Extra buffer of eight lets messages queue for slow collectors; because replay is zero, a
     * message emitted while nothing is collecting is lost.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Loading starts as soon as the ViewModel is created, so the screen does not need to call
     * refresh itself on first display.
     */
    init {
        refresh()
    }

    /**
     * The getter runs again on every access, so a changed server URL or operator name in prefs
     * applies to the next request; an empty operator name falls back to a fixed default.
     */
    private val api: ApiService
        get() = RetrofitClient.getApi(PrefsManager.getServerUrl(), PrefsManager.getOperatorName().ifEmpty { "操作员" })

    /**
     * Rejects blank input, numbers with no outstanding record and numbers already scanned, each
     * with a toast; for example " A1 " with A1 outstanding and unscanned becomes one new item for
     * A1.
     */
    fun onScanned(rawValue: String) {
        val materialNo = rawValue.trim()
        if (materialNo.isEmpty()) return

        val state = _uiState.value
        val outstandingItem = state.outstandingMap[materialNo] ?: run {
            emitToast("料号 $materialNo 当前没有待归还记录，不进行操作")
            return
        }
        if (state.scannedItems.any { it.materialNo == materialNo }) {
            emitToast("料号 $materialNo 已扫码")
            return
        }

        // The new item goes to the end of the list and its section is forced open, so the item is
        // visible even if the user had collapsed that section.
        val folder = SopMaterialFolderResolver.resolve(materialNo)
        _uiState.update {
            it.copy(
                scannedItems = it.scannedItems + SopChecklistItem(
                    materialNo = materialNo,
                    subtitle = buildOutstandingSubtitle(outstandingItem),
                    pendingLabel = "待归还",
                    scannedLabel = "已扫码",
                    extraLabel = "未借出",
                    isExtra = false,
                    originalOrder = Int.MAX_VALUE,
                    sectionKey = folder.sectionKey,
                    sectionTitle = folder.title,
                    sectionOrder = folder.order,
                    mainCode = folder.mainCode,
                    scanned = true,
                    scanSequence = null
                ),
                expandedSections = it.expandedSections + (folder.sectionKey to true)
            )
        }
    }

    fun onToggleSection(sectionKey: String) {
        _uiState.update {
            // A section with no entry counts as collapsed, so the first toggle of an unseen key
            // opens it.
            val current = it.expandedSections[sectionKey] ?: false
            it.copy(expandedSections = it.expandedSections + (sectionKey to !current))
        }
    }

    fun onRemoveItem(item: SopChecklistItem) {
        _uiState.update {
            // Matches on material number rather than object identity, so a rebuilt copy of the
            // same item is still removed.
            it.copy(scannedItems = it.scannedItems.filterNot { scanned -> scanned.materialNo == item.materialNo })
        }
    }

    fun dismissResultDialog() {
        _uiState.update { it.copy(resultDialogMessage = null) }
    }

    fun submit() {
        // The numbers are captured before the coroutine starts, so items scanned while a request
        // is in flight are not sent.
        val materialNos = _uiState.value.scannedItems.map { it.materialNo }
        if (materialNos.isEmpty()) {
            emitToast("请先扫描至少一个料号")
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true) }

            // Any exception thrown by the call lands in onFailure, which clears isSubmitting and
            // shows the error text.
            runCatching {
                withContext(Dispatchers.IO) {
                    api.sopReturn(SopTransactionRequest(materialNos = materialNos))
                }
            }.onSuccess { response ->
                if (response.success && response.data != null) {
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            resultDialogMessage = buildReturnResultMessage(response.data)
                        )
                    }
                    // Reloading the outstanding list makes bindOutstandingItems drop the
                    // just-returned numbers from scannedItems, since they are no longer
                    // outstanding.
                    refresh()
                } else {
                    // On a server-reported failure the scanned list is kept, so the user can
                    // submit again without rescanning.
                    _uiState.update { it.copy(isSubmitting = false) }
                    emitToast("提交失败：${response.message}")
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isSubmitting = false) }
                emitToast("网络错误：${error.message}")
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // isLoading is cleared on each of the three outcomes: bound data, server failure or
            // exception.
            _uiState.update { it.copy(isLoading = true) }

            runCatching {
                withContext(Dispatchers.IO) {
                    api.getOutstandingMaterials()
                }
            }.onSuccess { response ->
                if (response.success && response.data != null) {
                    bindOutstandingItems(response.data.materials)
                } else {
                    _uiState.update { it.copy(isLoading = false) }
                    emitToast("加载待归还列表失败：${response.message}")
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false) }
                emitToast("加载待归还列表失败：${error.message}")
            }
        }
    }

    fun groupedItems(): List<ChecklistSectionGroup> {
        // Reads a snapshot, so callers must call again after uiState changes. groupBy keeps scan
        // order inside each group and never yields an empty list; groups sort by order, then
        // title, so (2,"B"), (1,"Z"), (1,"A") become A, Z, B.
        return _uiState.value.scannedItems
            .groupBy { it.sectionKey }
            .mapNotNull { (sectionKey, items) ->
                val first = items.firstOrNull() ?: return@mapNotNull null
                ChecklistSectionGroup(
                    sectionKey = sectionKey,
                    sectionTitle = first.sectionTitle,
                    sectionOrder = first.sectionOrder,
                    items = items
                )
            }
            .sortedWith(compareBy<ChecklistSectionGroup> { it.sectionOrder }.thenBy { it.sectionTitle })
    }

    /**
     * Counts come from the current snapshot and are not updated on their own.
     */
    fun summaryText(): String {
        val state = _uiState.value
        return "当前在借中 ${state.outstandingMap.size} 项，本次已扫码 ${state.scannedItems.size} 项"
    }

    fun hintText(): String {
        return if (_uiState.value.outstandingMap.isEmpty()) {
            "当前没有待归还料号"
        } else {
            "扫描要归还的 SOP 料号，扫码后按文件夹归类显示"
        }
    }

    private fun bindOutstandingItems(materials: List<SopOutstandingItem>) {
        // If the server sends the same material number twice, associateBy keeps the last record.
        val outstandingMap = materials.associateBy { it.materialNo }
        // Rebuild scanned items (deduplicated by material number), keeping only those still outstanding
        val scannedItems = _uiState.value.scannedItems.associateBy { it.materialNo }.keys.mapNotNull { materialNo ->
            val outstanding = outstandingMap[materialNo] ?: return@mapNotNull null
            // Items are rebuilt from the fresh record so subtitles show the latest checkout time;
            // order follows the original scan order.
            val folder = SopMaterialFolderResolver.resolve(materialNo)
            SopChecklistItem(
                materialNo = materialNo,
                subtitle = buildOutstandingSubtitle(outstanding),
                pendingLabel = "待归还",
                scannedLabel = "已扫码",
                extraLabel = "未借出",
                isExtra = false,
                originalOrder = Int.MAX_VALUE,
                sectionKey = folder.sectionKey,
                sectionTitle = folder.title,
                sectionOrder = folder.order,
                mainCode = folder.mainCode,
                scanned = true,
                scanSequence = null
            )
        }

        _uiState.update {
            it.copy(
                isLoading = false,
                outstandingMap = outstandingMap,
                scannedItems = scannedItems
            )
        }
    }

    /**
     * The "in use" label always comes first; elapsed days and the formatted checkout time are
     * added only when available, so three parts join as "A | B | C".
     */
    private fun buildOutstandingSubtitle(item: SopOutstandingItem): String {
        val parts = mutableListOf<String>()
        parts.add("当前在借中")
        DisplayTimeFormatter.calculateElapsedDays(item.lastCheckoutAt)?.let { parts.add("已借出 ${it}天") }
        DisplayTimeFormatter.formatServerDateTime(item.lastCheckoutAt).takeIf { it.isNotBlank() }?.let { parts.add("取用于 $it") }
        return parts.joinToString(" | ")
    }

    /**
     * Lists are added only when non-empty, and trimEnd removes the newline left after the last
     * bullet.
     */
    private fun buildReturnResultMessage(result: SopReturnResult): String = buildString {
        append("成功归还 ${result.recorded} 个料号")
        if (result.returnedMaterials.isNotEmpty()) {
            append("\n\n已归还：\n")
            result.returnedMaterials.forEach { append("  · $it\n") }
        }
        if (result.notCheckedOut.isNotEmpty()) {
            append("\n当前没有借出记录：\n")
            result.notCheckedOut.forEach { append("  · $it\n") }
        }
    }.trimEnd()

    private fun emitToast(message: String) {
        // Each message gets its own coroutine, so callers never suspend, even when the buffer is
        // full.
        viewModelScope.launch {
            _events.emit(message)
        }
    }
}
