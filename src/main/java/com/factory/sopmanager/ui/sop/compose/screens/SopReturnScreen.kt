/*
 * Renders the SOP return screen from a state snapshot and callbacks, with no state of its own
 * beyond a remembered comparator. The bottom bar holds the submit button. The scrolling list shows
 * a hint banner and a summary, then a loading panel, an empty-state panel, or collapsible sections
 * of scanned items. A result dialog is drawn over the scaffold whenever the state carries a
 * message.
 */
package com.factory.sopmanager.ui.sop.compose.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.ChecklistSectionGroup
import com.factory.sopmanager.ui.sop.SopChecklistItem
import com.factory.sopmanager.ui.sop.SopMaterialFolderResolver
import com.factory.sopmanager.ui.sop.compose.components.SopHintBanner
import com.factory.sopmanager.ui.sop.compose.components.SopListContainer
import com.factory.sopmanager.ui.sop.compose.components.SopMaterialCard
import com.factory.sopmanager.ui.sop.compose.components.SopModuleScaffold
import com.factory.sopmanager.ui.sop.compose.components.SopPrimaryButton
import com.factory.sopmanager.ui.sop.compose.components.SopSectionHeader
import com.factory.sopmanager.ui.sop.compose.components.SopStatePanel
import com.factory.sopmanager.ui.sop.compose.components.SopSummaryBar
import com.factory.sopmanager.ui.sop.compose.components.SopTone
import com.factory.sopmanager.ui.sop.state.SopReturnUiState

@Composable
fun SopReturnScreen(
    state: SopReturnUiState,
    sections: List<ChecklistSectionGroup>,
    summaryText: String,
    hintText: String,
    onBack: () -> Unit,
    onToggleSection: (String) -> Unit,
    onRemoveItem: (SopChecklistItem) -> Unit,
    onSubmit: () -> Unit,
    onDismissResult: () -> Unit
) {
    SopModuleScaffold(
        title = "归还 SOP",
        onBack = onBack,
        bottomBar = {
            Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp), contentAlignment = Alignment.TopStart) {
                // The button is enabled only when no submit is in progress and at least one item
                // is scanned, so an empty list can never be submitted. While submitting, it stays
                // disabled and its label changes.
                SopPrimaryButton(
                    text = if (state.isSubmitting) "提交中..." else "提交归还",
                    enabled = !state.isSubmitting && state.scannedItems.isNotEmpty(),
                    onClick = onSubmit
                )
            }
        }
    ) { innerPadding ->
        SopListContainer(
            contentPadding = PaddingValues(start = 20.dp, top = innerPadding.calculateTopPadding() + 10.dp, end = 20.dp, bottom = innerPadding.calculateBottomPadding() + 20.dp)
        ) {
            item { SopHintBanner(hintText, SopTone.Success) }
            item { SopSummaryBar(summaryText) }
            when {
                // Branch order matters: loading wins over the empty check. Sections render only
                // when not loading and scannedItems is non-empty. The empty check reads
                // scannedItems, not sections, so non-empty items with an empty sections list leave
                // nothing below the summary.
                state.isLoading -> item {
                    SopStatePanel(
                        title = "正在同步在借 SOP",
                        message = "首次进入需要从后端拉取当前在借物料列表。",
                        tone = SopTone.Info,
                        loading = true
                    )
                }
                state.scannedItems.isEmpty() -> item {
                    SopStatePanel(
                        title = "扫码即可加入待归还列表",
                        message = "系统会校验当前设备是否借过该物料，未借记录不会加入。",
                        tone = SopTone.Info
                    )
                }
                else -> {
                    // Lazy list keys must be unique, so two sections with the same sectionKey
                    // would fail. The prefix keeps these keys apart from any other keyed items in
                    // the same list.
                    items(items = sections, key = { "section:${it.sectionKey}" }) { section ->
                        val expanded = state.expandedSections[section.sectionKey] ?: false
                        SopSectionHeader(
                            title = section.sectionTitle,
                            count = section.items.size,
                            expanded = expanded,
                            onToggle = { onToggleSection(section.sectionKey) }
                        )
                        // The header and its count are always shown. The item cards are composed
                        // only while the section is expanded.
                        AnimatedVisibility(visible = expanded) {
                            Column {
                                // Items are re-sorted on every recomposition of this column,
                                // ordered by compareMaterialNos. The comparator is remembered so
                                // the same instance is reused.
                                section.items
                                    .sortedWith(remember { Comparator<SopChecklistItem> { left, right -> SopMaterialFolderResolver.compareMaterialNos(left.materialNo, right.materialNo) } })
                                    .forEach { item ->
                                        Spacer(modifier = Modifier.padding(top = 10.dp))
                                        // Every card shows the same fixed on-loan status with a
                                        // warning tone. Its action hands the item to onRemoveItem
                                        // rather than removing it here.
                                        SopMaterialCard(
                                            materialNo = item.materialNo,
                                            statusText = "在借中",
                                            statusTone = SopTone.Warning,
                                            detailText = item.subtitle,
                                            onAction = { onRemoveItem(item) }
                                        )
                                    }
                            }
                        }
                    }
                }
            }
        }
    }

    // Outside taps and the confirm button both call onDismissResult. The dialog stays visible for
    // as long as resultDialogMessage is non-null.
    state.resultDialogMessage?.let { message ->
        AlertDialog(
            onDismissRequest = onDismissResult,
            confirmButton = {
                TextButton(onClick = onDismissResult) { Text("确定") }
            },
            title = { Text("归还完成") },
            text = { Text(message) }
        )
    }
}
