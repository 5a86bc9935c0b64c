/*
 * Renders the on-loan detail page of the SOP module from an immutable SopDetailUiState and reports
 * user choices back only through the callbacks passed in. Each loaned material becomes a swipeable
 * card whose two actions hand its materialNo to onReturn or onRemove. A separate AlertDialog
 * appears whenever state.confirm is set, and its buttons forward to onConfirm or onDismissConfirm.
 * While state.pendingMaterialNo is non-null, swiping is disabled on every row. DetailItemCard
 * turns one item into card text.
 */
package com.factory.sopmanager.ui.sop.compose.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.compose.components.SopListContainer
import com.factory.sopmanager.ui.sop.compose.components.SopMaterialCard
import com.factory.sopmanager.ui.sop.compose.components.SopModuleScaffold
import com.factory.sopmanager.ui.sop.compose.components.SopSummaryBar
import com.factory.sopmanager.ui.sop.compose.components.SopTone
import com.factory.sopmanager.ui.sop.compose.components.SwipeAction
import com.factory.sopmanager.ui.sop.compose.components.SwipeActionRow
import com.factory.sopmanager.ui.sop.compose.theme.SopPalette
import com.factory.sopmanager.ui.sop.state.ComposeSopDetailItem
import com.factory.sopmanager.ui.sop.state.SopDetailAction
import com.factory.sopmanager.ui.sop.state.SopDetailUiState
import com.factory.sopmanager.util.DisplayTimeFormatter

/** 在借明细页：摘要 + 每张卡滑动操作「归还 / 删除」+ 确认 Dialog。 */
@Composable
fun SopDetailScreen(
    state: SopDetailUiState,
    summaryText: String,
    onBack: () -> Unit,
    onReturn: (String) -> Unit,
    onRemove: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismissConfirm: () -> Unit,
) {
    // The horizontal insets are fixed at 20dp, while the scaffold's top and bottom padding are
    // extended by 10dp and 20dp so content clears the bars.
    SopModuleScaffold(title = "SOP 明细", onBack = onBack) { contentPadding ->
        SopListContainer(
            contentPadding = PaddingValues(start = 20.dp, top = contentPadding.calculateTopPadding() + 10.dp, end = 20.dp, bottom = contentPadding.calculateBottomPadding() + 20.dp),
        ) {
            // A 2dp spacer leads the list, so the summary never sits flush against the top
            // padding.
            item { Spacer(Modifier.fillMaxWidth().height(2.dp)) }
            // The summary bar is shown in every state, including loading and empty, using text the
            // caller formats.
            item { SopSummaryBar(summaryText) }
            when {
                // Loading wins over everything else, so a loading state that already holds items
                // still shows no cards. Loading and empty both render only a 2dp spacer. Otherwise
                // rows are keyed by materialNo, and lazy lists reject duplicate keys, so
                // materialNo must be unique within items.
                state.isLoading -> item { Spacer(Modifier.fillMaxWidth().height(2.dp)) }
                state.items.isEmpty() -> item { Spacer(Modifier.fillMaxWidth().height(2.dp)) }
                else -> items(state.items, key = { it.material.materialNo }) { item ->
                    val materialNo = item.material.materialNo
                    // This depends on the whole state, not the row: any pending material disables
                    // swiping on all rows.
                    val enabled = state.pendingMaterialNo == null
                    // Each closure captures its own row's materialNo, so the callbacks get the
                    // swiped card's number.
                    SwipeActionRow(
                        actions = listOf(
                            SwipeAction(
                                label = "归还",
                                background = ReturnActionColor,
                                onClick = { onReturn(materialNo) },
                            ),
                            SwipeAction(
                                label = "删除",
                                background = RemoveActionColor,
                                onClick = { onRemove(materialNo) },
                            ),
                        ),
                        enabled = enabled,
                    ) {
                        DetailItemCard(item = item)
                    }
                }
            }
        }
    }

    // The dialog sits outside the scaffold and is drawn whenever confirm is non-null, regardless
    // of loading.
    state.confirm?.let { pending ->
        val isReturn = pending.action == SopDetailAction.RETURN
        // Any action other than RETURN gets the delete wording. A tap outside or a back press
        // calls onDismissConfirm, the same as Cancel.
        AlertDialog(
            onDismissRequest = onDismissConfirm,
            title = {
                Text(
                    if (isReturn) "确认归还？" else "确认删除这条在借记录？",
                    style = MaterialTheme.typography.titleLarge,
                    color = SopPalette.textPrimary,
                )
            },
            text = {
                Text(
                    if (isReturn) {
                        "料号：${pending.materialNo}\n\n将按正常归还处理，记入归还流水。"
                    } else {
                        "料号：${pending.materialNo}\n\n把它移出在借列表，并留一条带「删除在借记录」备注的流水备查。\n用于清理误扫或异常记录 —— 正常归还请用「归还」。"
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = SopPalette.textSecondary,
                )
            },
            confirmButton = {
                TextButton(onClick = onConfirm) {
                    // Return confirms in the primary colour, while delete reuses the red of its
                    // swipe action.
                    Text(
                        if (isReturn) "确认归还" else "确认删除",
                        color = if (isReturn) SopPalette.primary else RemoveActionColor,
                    )
                }
            },
            dismissButton = { TextButton(onClick = onDismissConfirm) { Text("取消") } },
        )
    }
}

@Composable
private fun DetailItemCard(item: ComposeSopDetailItem) {
    // A blank formatted time becomes null, so detailText falls back to an empty string instead of
    // showing a bare prefix.
    val lastCheckout = DisplayTimeFormatter.formatServerDateTime(
        item.material.lastCheckoutAt,
    ).takeIf { it.isNotBlank() }
    // Every card shows the same on-loan status in warning tone. For example, elapsedDays 3 yields
    // "已借出 3天".
    SopMaterialCard(
        materialNo = item.material.materialNo,
        statusText = "在借中",
        statusTone = SopTone.Warning,
        detailText = if (lastCheckout != null) "取用于 $lastCheckout" else "",
        helperText = item.folderTitle,
        highlightText = "已借出 ${item.elapsedDays}天",
    )
}

/**
 * Opaque ARGB colours are used as the swipe action backgrounds.
 */
private val ReturnActionColor = Color(0xFF0CB7A7)
/**
 * This colour is also reused for the delete confirm button text.
 */
private val RemoveActionColor = Color(0xFFE35D5D)
