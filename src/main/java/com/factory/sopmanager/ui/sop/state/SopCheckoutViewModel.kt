/*
 * Keeps a checklist of scanned SOP material numbers, rejects scans that are already on loan or
 * already listed, and sends the whole list to the backend in one checkout call. All screen state
 * lives in one StateFlow of SopCheckoutUiState and changes only through update and copy. One-off
 * toast messages go out on a separate SharedFlow. refresh runs at construction and after each
 * successful submit: it reloads the on-loan set and clears the checklist, so each scan is checked
 * against the last set loaded.
 */
package com.factory.sopmanager.ui.sop.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.factory.sopmanager.network.ApiService
import com.factory.sopmanager.network.RetrofitClient
import com.factory.sopmanager.network.model.SopCheckoutResult
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.ui.sop.ChecklistSectionGroup
import com.factory.sopmanager.ui.sop.SopChecklistItem
import com.factory.sopmanager.ui.sop.SopMaterialFolderResolver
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

/**
 * SOP 取用 ViewModel。
 *
 * 多次扫码累积到清单，确认后一次提交。
 * 在借列表通过 getOutstandingMaterials 拉全量，本地用 Set 过滤重复。
 */
class SopCheckoutViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(SopCheckoutUiState())
    val uiState: StateFlow<SopCheckoutUiState> = _uiState.asStateFlow()

    /**
     * There is no replay, so a message emitted while nothing collects is dropped. The buffer of 8
     * lets emit return at once while collectors lag.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * This runs after _uiState and _events are initialised, which refresh needs. api has only a
     * getter, so its later declaration does no harm.
     */
    init { refresh() }

    /**
     * The client is rebuilt from preferences on every access, so a changed server URL or operator
     * name takes effect on the next request. An empty operator name falls back to a fixed label.
     */
    private val api: ApiService
        get() = RetrofitClient.getApi(
            PrefsManager.getServerUrl(),
            operatorName = PrefsManager.getOperatorName().ifEmpty { "操作员" }
        )

    /** 扫码回调：校验去重 + 排除在借 + 按文件夹归档创建清单项 */
    fun onScanned(rawValue: String) {
        // Trimming makes a scan with surrounding whitespace match the stored numbers. A blank scan
        // is ignored without a message.
        val material = rawValue.trim()
        if (material.isEmpty()) return
        val state = _uiState.value
        when {
            // The on-loan check comes first, so a number that is both on loan and already listed
            // gets the on-loan toast.
            state.onLoanSet.contains(material) ->
                emitToast("料号 $material 在借中，不可重复取用")
            state.scannedItems.any { it.materialNo == material } ->
                emitToast("料号 $material 已扫码")
            else -> {
                val folder = SopMaterialFolderResolver.resolve(material)
                // originalOrder and scanSequence both take the list size before the append, so the
                // third scan gets 2 for each.
                _uiState.update { curr ->
                    val newItem = SopChecklistItem(
                        materialNo = material,
                        subtitle = "",
                        pendingLabel = "待取用",
                        scannedLabel = "已扫码",
                        isExtra = false,
                        originalOrder = curr.scannedItems.size,
                        sectionKey = folder.sectionKey,
                        sectionTitle = folder.title,
                        sectionOrder = folder.order,
                        mainCode = folder.mainCode,
                        scanned = true,
                        scanSequence = curr.scannedItems.size
                    )
                    // Adding an item forces its section to expanded, even if the user had
                    // collapsed it.
                    curr.copy(
                        scannedItems = curr.scannedItems + newItem,
                        expandedSections = curr.expandedSections + (folder.sectionKey to true)
                    )
                }
            }
        }
    }

    fun onToggleSection(sectionKey: String) {
        _uiState.update { curr ->
            val currentExpanded = curr.expandedSections[sectionKey] ?: false
            curr.copy(expandedSections = curr.expandedSections + (sectionKey to !currentExpanded))
        }
    }

    /**
     * Removal matches by materialNo. onScanned keeps each number at most once in the list.
     */
    fun onRemoveItem(item: SopChecklistItem) {
        _uiState.update { curr ->
            curr.copy(scannedItems = curr.scannedItems.filter { it.materialNo != item.materialNo })
        }
    }

    fun dismissResultDialog() {
        _uiState.update { it.copy(resultDialogMessage = null) }
    }

    /** 提交取用：把清单里的料号一次性提交到后端 */
    fun submit() {
        // The numbers are captured before the coroutine starts, so items scanned after this call
        // are not sent.
        val selected = _uiState.value.scannedItems.map { it.materialNo }
        if (selected.isEmpty()) {
            emitToast("请先扫描至少一个料号")
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true) }
            runCatching {
                withContext(Dispatchers.IO) {
                    val req = SopTransactionRequest(
                        materialNos = selected,
                        team = PrefsManager.getCheckoutTeam()
                    )
                    api.sopCheckout(req)
                }
            }.onSuccess { resp ->
                if (resp.success && resp.data != null) {
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            resultDialogMessage = buildCheckoutResultMessage(resp.data)
                        )
                    }
                    // This reload puts the numbers just checked out into onLoanSet and empties the
                    // checklist.
                    refresh()
                } else {
                    _uiState.update { it.copy(isSubmitting = false) }
                    emitToast("提交失败：${resp.message}")
                }
            }.onFailure { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                emitToast("网络错误：${e.message}")
            }
        }
    }

    /**
     * 拉全量在借列表，更新本地 onLoanSet，并清空已扫码清单。
     * 初始化时和每次成功提交后调用。
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            runCatching {
                withContext(Dispatchers.IO) { api.getOutstandingMaterials() }
            }.onSuccess { resp ->
                val mats = resp.data?.materials ?: emptyList()
                // The checklist is cleared on every successful load, including the first one. On
                // failure, both the list and the old set are kept.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        onLoanSet = mats.map { m -> m.materialNo }.toSet(),
                        // 清空已扫码清单（需重新扫码）
                        scannedItems = emptyList()
                    )
                }
            }.onFailure { e ->
                _uiState.update { it.copy(isLoading = false) }
                emitToast("加载在借中列表失败：${e.message}")
            }
        }
    }

    /**
     * 计算已扫码清单的"按主项分组"展示结构，供 UI 渲染。
     *
     * 输入：uiState.scannedItems（每个 item 已带 sectionKey/sectionTitle）
     * 输出：按 sectionKey 分组，组内保持扫码顺序；按 sectionOrder 升序、再按 sectionTitle 排序的 section 列表
     */
    fun groupedItems(): List<ChecklistSectionGroup> {
        // groupBy keeps keys in first-scan order and keeps items in scan order within each group.
        val grouped = _uiState.value.scannedItems
            .groupBy { it.sectionKey }
        return grouped
            .mapNotNull { (key, items) ->
                val first = items.firstOrNull() ?: return@mapNotNull null
                ChecklistSectionGroup(
                    sectionKey = key,
                    sectionTitle = first.sectionTitle,
                    sectionOrder = first.sectionOrder,
                    items = items
                )
            }
            .sortedWith(
                compareBy<ChecklistSectionGroup> { it.sectionOrder }
                    .thenBy { it.sectionTitle }
            )
    }

    /** 按料号顺序对指定主项下的扫码项排序。 */
    fun sortSectionItems(items: List<SopChecklistItem>): List<SopChecklistItem> {
        // groupedItems does not call this, so callers decide whether a section shows in scan order
        // or in material-number order.
        return items.sortedWith { a, b ->
            SopMaterialFolderResolver.compareMaterialNos(a.materialNo, b.materialNo)
        }
    }

    /** 顶部统计文本 */
    fun summaryText(): String {
        val total = _uiState.value.scannedItems.size
        return "已扫码 $total 项"
    }

    /** 顶部提示文本 */
    fun hintText(): String {
        return "扫描要取用的 SOP 料号"
    }

    // ── 私有 ─────────────────────────────────────────────────────────────
    private fun buildCheckoutResultMessage(result: SopCheckoutResult): String {
        val sb = StringBuilder()
        // For recorded 3 and alreadyCheckedOut [X], the text is the count line, a blank line, the
        // heading, then "  · X". trimEnd drops the final newline.
        sb.append("成功记录 ${result.recorded} 个料号取用")
        if (result.alreadyCheckedOut.isNotEmpty()) {
            sb.append("\n\n已在借中，未重复记录：\n")
            result.alreadyCheckedOut.forEach { sb.append("  · $it\n") }
        }
        return sb.toString().trimEnd()
    }

    private fun emitToast(msg: String) {
        // The emit is launched in viewModelScope so that non-suspending callers can send toasts.
        viewModelScope.launch { _events.emit(msg) }
    }
}
