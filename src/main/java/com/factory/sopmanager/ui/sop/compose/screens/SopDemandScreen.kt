/*
 * Renders the schedule demand screen: a row of date tabs with an optional date label and a refresh
 * button, an optional scrollable row of team filter chips, and then a spinner, an empty state or a
 * pull-to-refresh list of material cards. All data comes from SopDemandUiState and the materials
 * list passed in. Every user action goes out through a callback, so the screen never changes tab,
 * team or refresh state itself; its only local state is the team row's scroll position. Each card
 * shows an order category chip, a loan status badge and de-duplicated employee name chips. For
 * loaned items it also shows the borrower and checkout time, plus a team tag when the borrower's
 * team is not among the active teams.
 */
package com.factory.sopmanager.ui.sop.compose.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.factory.sopmanager.network.model.SopScheduleDemandSummary
import com.factory.sopmanager.network.model.SopScheduleMaterialItem
import com.factory.sopmanager.ui.sop.compose.components.SopEmptyState
import com.factory.sopmanager.ui.sop.compose.components.SopListContainer
import com.factory.sopmanager.ui.sop.compose.components.SopModuleScaffold
import com.factory.sopmanager.ui.sop.compose.components.SopSummaryBar
import com.factory.sopmanager.ui.sop.compose.theme.SopPalette
import com.factory.sopmanager.ui.sop.state.SopDemandUiState
import com.factory.sopmanager.util.DisplayTimeFormatter

/**
 * The materials list is passed separately from state, and only its emptiness, not the summary,
 * decides between the empty state and the list once loading is done.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SopDemandScreen(
    state: SopDemandUiState,
    materials: List<SopScheduleMaterialItem>,
    onBack: () -> Unit,
    onTabSelected: (Int) -> Unit,
    onTeamChipToggled: (String) -> Unit,
    onRefresh: () -> Unit
) {
    val summary = state.summary
    // The subtitle reads onLoan over totalMaterials, so a summary with onLoan 3 and totalMaterials
    // 10 gives "3/10 在借中"; no count text is built while summary is null.
    val subtitle = summary?.let { "${it.onLoan}/${it.totalMaterials} 在借中" } ?: ""

    SopModuleScaffold(
        title = "排程需求",
        onBack = onBack,
        subtitle = subtitle
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // 日期 Tab（左对齐）
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A tab's identity is its position in tabLabels, so selectedTab is compared by
                // index and a value outside the list highlights no tab. The spacer is added before
                // every tab except the first, giving 8dp gaps with no trailing gap.
                state.tabLabels.forEachIndexed { index, label ->
                    if (index > 0) Spacer(Modifier.width(8.dp))
                    DateTab(
                        text = label,
                        selected = state.selectedTab == index,
                        onClick = { onTabSelected(index) }
                    )
                }
                // The weighted spacer takes the leftover width, which pushes the date label and
                // refresh button to the right edge.
                Spacer(Modifier.weight(1f))

                // The date label appears only when scheduleDate is non-null; the tabs and button
                // still render without it.
                state.scheduleDate?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.labelMedium,
                        color = SopPalette.textSecondary
                    )
                }

                // This button calls the same onRefresh as the pull gesture below, so both paths
                // trigger one refresh handler.
                IconButton(
                    onClick = onRefresh,
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(Icons.Rounded.Refresh, contentDescription = "刷新")
                }
            }
            // The whole team row, including its label, is omitted when there are no candidate
            // teams.
            if (state.candidateTeams.isNotEmpty()) {
                // Horizontal scrolling keeps many chips on one line instead of wrapping, and the
                // remembered scroll state keeps the offset across recompositions.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(start = 14.dp, end = 14.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "组别",
                        style = MaterialTheme.typography.labelMedium,
                        color = SopPalette.textSecondary,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                    // Whether a chip is drawn as selected depends only on membership in
                    // visibleTeams. A tap passes the team name up, and the caller must update
                    // visibleTeams for the chip to change.
                    state.candidateTeams.forEachIndexed { index, team ->
                        if (index > 0) Spacer(Modifier.width(8.dp))
                        TeamChip(
                            text = team,
                            selected = team in state.visibleTeams,
                            onClick = { onTeamChipToggled(team) }
                        )
                    }
                }
            }

            when {
                // Branch order matters: isLoading wins even when materials is empty, so the empty
                // state only shows after loading ends. A refresh while the list is visible is
                // shown through isRefreshing instead.
                state.isLoading -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator(color = SopPalette.primary) }
                materials.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // A non-null emptyHint from state replaces the default message.
                    SopEmptyState(
                        title = "暂无排程需求",
                        message = state.emptyHint ?: "该日期未导入排程数据"
                    )
                }
                else -> {
                    // 列表主体 — 用 Compose 官方 PullToRefreshBox（内嵌滚动列表由 LazyColumn 提供）
                    PullToRefreshBox(
                        isRefreshing = state.isRefreshing,
                        onRefresh = onRefresh,
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // The summary is passed beside state because the content also needs
                        // state.activeTeams for each card.
                        SopDemandContent(summary, materials, state)
                    }
                }
            }
        }
    }
}

@Composable
private fun TeamChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // TeamChip uses the same colours and border rule as DateTab, but with smaller text, tighter
    // padding and a single line.
    val shape = RoundedCornerShape(20.dp)
    // Selected chips get the filled active colour and no border. Unselected chips get the grey
    // fill plus a 1dp palette border.
    Surface(
        onClick = onClick,
        shape = shape,
        color = if (selected) TabActiveBg else TabInactiveBg,
        border = if (selected) null else BorderStroke(1.dp, SopPalette.border)
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            color = if (selected) Color.White else SopPalette.textSecondary,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp)
        )
    }
}

/** 日期 Tab（pill 形，选中高亮底白字 / 未选中灰底灰字） */
@Composable
private fun DateTab(text: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    Surface(
        onClick = onClick,
        shape = shape,
        color = if (selected) TabActiveBg else TabInactiveBg,
        border = if (selected) null else BorderStroke(1.dp, SopPalette.border)
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = if (selected) Color.White else SopPalette.textSecondary,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
        )
    }
}

/**
 * The constants are background/text pairs for the chips and badges below. The name chip and
 * available badge pairs use equal values.
 */
private val TabActiveBg = Color(0xFF0CB7A7)
private val TabInactiveBg = Color(0xFFE5E7EB)
private val NameChipBg = Color(0xFFDCFCE7)
private val NameChipText = Color(0xFF166534)
private val CheckedOutBg = Color(0xFFFEF3C7)
private val CheckedOutText = Color(0xFF92400E)
private val AvailableBg = Color(0xFFDCFCE7)
private val AvailableText = Color(0xFF166534)
private val OtherTeamBg = Color(0xFFDBEAFE)
private val OtherTeamText = Color(0xFF1E40AF)
private val SampleBg = Color(0xFFEDE9FE)
private val SampleText = Color(0xFF5B21B6)
private val SmallOrderBg = Color(0xFFCCFBF1)
private val SmallOrderText = Color(0xFF0F766E)

/** 单个排程物料卡片 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ScheduleMaterialCard(
    material: SopScheduleMaterialItem,
    activeTeams: List<String>
) {
    // The shadow is dropped when the palette is dark, and the 1dp border is always drawn, so cards
    // stay outlined in both themes.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = SopPalette.surface,
        shadowElevation = if (SopPalette.isDark) 0.dp else 2.dp,
        border = BorderStroke(1.dp, SopPalette.border)
    ) {
        Column(Modifier.padding(14.dp)) {
            // 物料名 + 状态 Badge（单行，溢出省略号）
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name only the width left after the chips, so a long name is
                // cut with an ellipsis instead of pushing the badges off the card.
                Text(
                    text = material.materialName,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = SopPalette.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(8.dp))
                // For an unknown or null category, OrderCategoryChip emits nothing, not even its
                // spacer, so the status badge sits right after the 8dp spacer.
                OrderCategoryChip(material.orderCategory, material.orderQty)
                SopStatusBadge(material.sopStatus)
            }

            Spacer(Modifier.height(8.dp))

            // 姓名 chips（自动换行）
            val displayNames = material.lines
                .flatMap { it.employees }
                .distinct()
            // Names are flattened across all lines of the material and de-duplicated in first-seen
            // order: lines with [A, B] and [B, C] give chips A, B, C. The FlowRow is skipped when
            // the result is empty.
            if (displayNames.isNotEmpty()) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    EmployeeChipsContent(displayNames)
                }
            }

            // 借出人 · 时间行
            if (material.sopStatus == "on_loan" && material.checkoutOperator != null) {
                // The borrower row appears only when the status is exactly "on_loan" and
                // checkoutOperator is non-null.
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // 借用人组别标签（若非本班组）
                    val checkoutTeam = material.checkoutTeam
                    // The team tag shows only for a known checkout team outside activeTeams. With
                    // activeTeams [X], a checkoutTeam of Y shows a Y tag and a checkoutTeam of X
                    // shows none.
                    if (checkoutTeam != null && checkoutTeam !in activeTeams) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = OtherTeamBg
                        ) {
                            Text(
                                text = checkoutTeam,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold,
                                color = OtherTeamText,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                            )
                        }
                        Spacer(Modifier.width(6.dp))
                    }
                    Text(
                        text = buildString {
                            // The operator is always written, and " · " plus the formatted time is
                            // appended only when the formatter returns non-blank text. For
                            // example, an operator with a time reads "operator · time", and with
                            // no time just "operator".
                            append(material.checkoutOperator)
                            // 借出时间为空白时不显示
                            DisplayTimeFormatter.formatServerDateTime(material.checkoutAt)
                                .takeIf { it.isNotBlank() }
                                ?.let { append(" · $it") }
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = CheckedOutText
                    )
                }
            }
        }
    }
}

/**
 * 订单分类 chip（可空）：未关联订单不渲染；
 * 样品 / 小工单一眼可辨；无数量时只显示类型。
 */
@Composable
private fun OrderCategoryChip(category: String?, qty: Int?) {
    // The when destructures a Triple of label and colours. Its else branch returns from the whole
    // composable, so nothing at all is drawn for other categories.
    val (label, bg, fg) = when (category) {
        "sample" -> Triple("样品", SampleBg, SampleText)
        "small_order" -> Triple("小工单", SmallOrderBg, SmallOrderText)
        else -> return  // null / 未知值 → 不渲染
    }
    Surface(shape = RoundedCornerShape(6.dp), color = bg) {
        // The quantity follows the label after a space when present: category "sample" with qty 5
        // reads "样品 5", and with a null qty just "样品".
        Text(
            text = if (qty != null) "$label $qty" else label,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            color = fg,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
        )
    }
    // This spacer is reached only after a chip was drawn, so the gap before the status badge
    // exists only alongside a chip.
    Spacer(Modifier.width(6.dp))
}

/** 借用状态 Badge：在借中 / 未取用 */
@Composable
private fun SopStatusBadge(status: String?) {
    // Any status other than exactly "on_loan", including null, falls into the not-taken style.
    val (text, bg, textColor) = if (status == "on_loan") {
        Triple("在借中", CheckedOutBg, CheckedOutText)
    } else {
        Triple("未取用", AvailableBg, AvailableText)
    }
    Surface(shape = RoundedCornerShape(6.dp), color = bg) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = textColor,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
        )
    }
}

@Composable
private fun BoxScope.SopDemandContent(summary: SopScheduleDemandSummary?, materials: List<SopScheduleMaterialItem>, state: SopDemandUiState) {
    // The bottom padding is larger than the top, so the last card is not flush with the screen
    // edge.
    SopListContainer(contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 20.dp)) {
        // The summary bar is added as a list item only when summary is non-null, so it scrolls
        // with the cards and always comes before them.
        summary?.let {
            item {
                // With totalMaterials 10, onLoan 3 and available 7, the text reads "共 10 个料号，在借中
                // 3，未取用 7".
                SopSummaryBar("共 ${it.totalMaterials} 个料号，在借中 ${it.onLoan}，未取用 ${it.available}")
            }
        }
        // Items are keyed by materialName, so Compose tracks each card by that name across
        // refreshes and reorders.
        items(materials, key = { it.materialName }) { item ->
            ScheduleMaterialCard(material = item, activeTeams = state.activeTeams)
        }
    }
}

// One name chip per employee scheduled on the material.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.EmployeeChipsContent(allEmployees: List<String>) {
    // Gaps between chips come from the caller's FlowRow spacedBy arrangement, so no spacers are
    // emitted here.
    for (name in allEmployees) {
        Surface(shape = RoundedCornerShape(6.dp), color = NameChipBg) {
            Text(name, Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = NameChipText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Draws holder in bold with the other-team text colour and the name chip's padding, but without a
 * background surface.
 */
@Composable
private fun OtherTeamHolderText(holder: String) {
    Text(holder, Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = OtherTeamText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
}
