/*
 * Renders a checkout screen that holds no state of its own: a scaffold with a submit button at the
 * bottom, a lazy list, and a result dialog drawn over it. The list shows a hint and a summary
 * first, then either a loading panel, an empty panel, or collapsible sections of scanned items.
 * Every value comes in through state and parameters, and every user action goes back out through a
 * callback. The caller therefore owns section expansion, item removal, submission, dialog
 * dismissal and the order of items within a section.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.ChecklistSectionGroup
import com.factory.sopmanager.ui.sop.SopChecklistItem
import com.factory.sopmanager.ui.sop.compose.components.SopHintBanner
import com.factory.sopmanager.ui.sop.compose.components.SopListContainer
import com.factory.sopmanager.ui.sop.compose.components.SopMaterialCard
import com.factory.sopmanager.ui.sop.compose.components.SopModuleScaffold
import com.factory.sopmanager.ui.sop.compose.components.SopPrimaryButton
import com.factory.sopmanager.ui.sop.compose.components.SopSectionHeader
import com.factory.sopmanager.ui.sop.compose.components.SopStatePanel
import com.factory.sopmanager.ui.sop.compose.components.SopSummaryBar
import com.factory.sopmanager.ui.sop.compose.components.SopTone
import com.factory.sopmanager.ui.sop.state.SopCheckoutUiState

@Composable
fun SopCheckoutScreen(
    state: SopCheckoutUiState,
    sections: List<ChecklistSectionGroup>,
    summaryText: String,
    hintText: String,
    onBack: () -> Unit,
    onToggleSection: (String) -> Unit,
    onRemoveItem: (SopChecklistItem) -> Unit,
    onSubmit: () -> Unit,
    onDismissResult: () -> Unit,
    sortSectionItems: (List<SopChecklistItem>) -> List<SopChecklistItem>
) {
    SopModuleScaffold(
        title = "取用 SOP",
        onBack = onBack,
        bottomBar = {
            Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
                // The button is enabled only when no submit is in flight and state.scannedItems is
                // non-empty. This check reads scannedItems, not sections, so sections can show
                // items while the button stays disabled.
                SopPrimaryButton(
                    text = if (state.isSubmitting) "提交中..." else "提交取用",
                    enabled = !state.isSubmitting && state.scannedItems.isNotEmpty(),
                    onClick = onSubmit
                )
            }
        }
    ) { innerPadding ->
        SopListContainer(
            contentPadding = PaddingValues(
                start = 20.dp,
                top = innerPadding.calculateTopPadding() + 10.dp,
                end = 20.dp,
                bottom = innerPadding.calculateBottomPadding() + 20.dp
            )
        ) {
            item {
                SopHintBanner(text = hintText, tone = SopTone.Warning)
            }
            item {
                SopSummaryBar(text = summaryText)
            }

            // Loading wins over content: with isLoading true, only the loading panel appears, even
            // when sections is non-empty.
            if (state.isLoading) {
                item {
                    SopStatePanel(
                        title = "正在加载模板",
                        message = "取用页正在拉取模板与当前状态。"
                    )
                }
            } else if (sections.isEmpty()) {
                item {
                    SopStatePanel(
                        title = "暂无模板",
                        message = "当前 SOP 未找到取用模板。"
                    )
                }
            } else {
                // Keys are "section:" plus sectionKey, so sectionKey must be unique across groups;
                // a lazy list throws on duplicate keys.
                items(
                    items = sections,
                    key = { "section:${it.sectionKey}" }
                ) { group ->
                    // Sections without an explicit state are shown expanded.
                    val expanded = state.expandedSections[group.sectionKey] ?: true
                    // The count is the size of the unsorted group. A toggle only reports the key,
                    // and the caller must flip its entry in expandedSections for the header to
                    // change.
                    SopSectionHeader(
                        title = group.sectionTitle,
                        count = group.items.size,
                        expanded = expanded,
                        onToggle = { onToggleSection(group.sectionKey) }
                    )
                    // Only the item column animates in and out; the header stays visible either
                    // way.
                    AnimatedVisibility(visible = expanded) {
                        Column {
                            // The caller's sort runs each time this column recomposes, and its
                            // result sets the card order. The spacer comes before every card, so
                            // the first card also gets 10dp above it.
                            sortSectionItems(group.items).forEach { item ->
                                Spacer(modifier = Modifier.padding(top = 10.dp))
                                // Every card shows the same success status and an empty detail.
                                // Its action hands that exact item to onRemoveItem.
                                SopMaterialCard(
                                    materialNo = item.materialNo,
                                    statusText = "已扫码",
                                    statusTone = SopTone.Success,
                                    detailText = "",
                                    onAction = { onRemoveItem(item) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Reading the message into a local lets the null check smart-cast it for the text lambda. Both
    // an outside tap and the button call onDismissResult, which must clear the message to close
    // the dialog.
    val message = state.resultDialogMessage
    if (message != null) {
        AlertDialog(
            onDismissRequest = onDismissResult,
            confirmButton = {
                TextButton(onClick = onDismissResult) { Text("知道了") }
            },
            title = { Text("提交结果") },
            text = { Text(message) }
        )
    }
}
