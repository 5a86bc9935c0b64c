/*
 * Renders the SOP search screen: a search field that takes focus and opens the keyboard on entry,
 * followed by a loading panel, an empty panel, or one card per matched material with its checkout
 * and return history. The query text, loading flag and results all arrive in SopQueryUiState, and
 * every user action leaves through the callbacks, so the screen keeps no query state of its own
 * beyond focus. The private card composable turns one material's status and records into a status
 * card plus a list of history rows.
 */
package com.factory.sopmanager.ui.sop.compose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.network.model.SopQueryMaterial
import com.factory.sopmanager.ui.sop.compose.components.PmSearchField
import com.factory.sopmanager.ui.sop.compose.components.SopEmptyState
import com.factory.sopmanager.ui.sop.compose.components.SopListContainer
import com.factory.sopmanager.ui.sop.compose.components.SopLoadingState
import com.factory.sopmanager.ui.sop.compose.components.SopMaterialCard
import com.factory.sopmanager.ui.sop.compose.components.SopModuleScaffold
import com.factory.sopmanager.ui.sop.compose.components.SopStatusChip
import com.factory.sopmanager.ui.sop.compose.components.SopTone
import com.factory.sopmanager.ui.sop.compose.theme.SopPalette
import com.factory.sopmanager.ui.sop.state.SopQueryUiState
import com.factory.sopmanager.util.DisplayTimeFormatter

/**
 * Loading wins over results: while isLoading is true, no results are shown even if the list is
 * non-empty. emptyMessage appears only when loading has finished and results are empty.
 */
@Composable
fun SopQueryScreen(
    state: SopQueryUiState,
    emptyMessage: String,
    onBack: () -> Unit,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearQuery: () -> Unit
) {
    // remember keeps one FocusRequester across recompositions, so the effect below and the field's
    // modifier always refer to the same requester.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // The scaffold's insets are added to the list's own spacing; for example, a reported top inset
    // of 64.dp makes the first item start 74.dp down.
    SopModuleScaffold(
        title = "SOP 查询",
        onBack = onBack
    ) { padding ->
        SopListContainer(
            contentPadding = PaddingValues(
                start = 20.dp,
                top = padding.calculateTopPadding() + 10.dp,
                end = 20.dp,
                bottom = padding.calculateBottomPadding() + 20.dp
            )
        ) {
            item {
                // The Unit key runs this once when the field enters composition, not on each
                // recomposition; inside the item, the field is already in place to take focus.
                // The keyboard controller can be null, and then only focus is requested.
                LaunchedEffect(Unit) {
                    focusRequester.requestFocus()
                    keyboardController?.show()
                }
                PmSearchField(
                    value = state.query,
                    label = "输入料号模糊搜索",
                    onValueChange = onQueryChange,
                    onSearch = onSearch,
                    onClear = onClearQuery,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    focusRequester = focusRequester,
                    keyboardController = keyboardController
                )
            }

            if (state.isLoading) {
                item {
                    SopLoadingState(
                        title = "正在查询 SOP",
                        message = "按料号模糊匹配最近台账",
                        modifier = Modifier.fillMaxWidth().height(240.dp)
                    )
                }
            } else if (state.results.isEmpty()) {
                item {
                    SopEmptyState(
                        title = "还没有查询结果",
                        message = emptyMessage
                    )
                }
            } else {
                // materialNo must be unique within results, because lazy lists reject duplicate
                // keys; stable keys also keep each card's item state when the result list changes.
                items(state.results, key = { it.materialNo }) { material ->
                    QueryItemCard(material)
                }
            }
        }
    }
}

/**
 * Emits the status card, a spacer and the history panel as siblings inside a single lazy item, so
 * they scroll as one unit.
 */
@Composable
private fun QueryItemCard(material: SopQueryMaterial) {
    // The chip follows currentStatus by exact match on "on_loan", and any other value shows as
    // returned. The subtitle instead follows outstandingCount, where a count above zero points to
    // the return page.
    val isOnLoan = material.currentStatus == "on_loan"
    val subtitle = if (material.outstandingCount > 0) {
        "当前在借中，可到归还页处理"
    } else {
        "当前已归还，可查看下方历史记录"
    }

    SopMaterialCard(
        materialNo = material.materialNo,
        statusText = if (isOnLoan) "在借中" else "已归还",
        statusTone = if (isOnLoan) SopTone.Warning else SopTone.Success,
        detailText = subtitle
    )

    Spacer(modifier = Modifier.height(10.dp))

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SopPalette.surface, RoundedCornerShape(20.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Every record is composed at once rather than lazily. An empty records list leaves only
        // the padded, rounded background.
        material.records.forEach { record ->
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                /**
                 * Only the exact type "checkout" gets the take label and Warning tone; every other
                 * type is shown as a return.
                 */
                SopStatusChip(
                    text = if (record.type == "checkout") "取用" else "归还",
                    tone = if (record.type == "checkout") SopTone.Warning else SopTone.Success
                )
                Spacer(modifier = Modifier.width(10.dp))
                /**
                 * weight(1f) gives the text column the row width left after the chip and the 10.dp
                 * spacer, so long operator or remark text wraps instead of overflowing.
                 */
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = DisplayTimeFormatter.formatServerDateTime(record.createdAt),
                        color = SopPalette.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = buildString {
                            append("操作员：")
                            append(record.operator)
                            // Remarks are appended only when non-null and not blank, so
                            // whitespace-only remarks show just the operator.
                            if (!record.remarks.isNullOrBlank()) {
                                append(" | 备注：")
                                append(record.remarks)
                            }
                        },
                        color = SopPalette.textSecondary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
