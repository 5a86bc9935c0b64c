/*
 * Renders a settings screen that holds no state of its own: every value shown is read from
 * SettingsUiState, and every edit, toggle or button press is handed to a callback, so the screen
 * only changes once the caller supplies a new state. SettingsScreen stacks cards inside the module
 * scaffold. SettingsFieldGroup draws each card and SettingsTextField draws the text inputs.
 * TeamManagementGroup draws the team picker and uses TeamCheckRow for each row. Throughout, an
 * empty selectedTeams set means no team filter.
 */
package com.factory.sopmanager.ui.settings.compose.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.factory.sopmanager.network.model.SopScheduleTeamItem
import com.factory.sopmanager.ui.settings.state.SettingsUiState
import com.factory.sopmanager.ui.sop.compose.components.SopListContainer
import com.factory.sopmanager.ui.sop.compose.components.SopModuleScaffold
import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

/**
 * The text fields and the switch are controlled by state. Typing calls the change callback, but a
 * field keeps showing the old text until the caller writes the new value back into state.
 */
@Composable
fun SettingsScreen(
    state: SettingsUiState,
    onBack: () -> Unit,
    onOperatorNameChange: (String) -> Unit,
    onServerUrlChange: (String) -> Unit,
    onDarkModeChange: (Boolean) -> Unit,
    onTeamToggle: (String) -> Unit,
    onTeamsSelectAll: () -> Unit,
    onReloadTeams: () -> Unit,
    onSave: () -> Unit
) {
    SopModuleScaffold(
        title = "设置",
        onBack = onBack
    ) { inner ->
        SopListContainer(
            contentPadding = PaddingValues(
                start = 20.dp,
                top = inner.calculateTopPadding() + 10.dp,
                end = 20.dp,
                bottom = inner.calculateBottomPadding() + 20.dp
            )
        ) {
            // Each card is its own item in the list container, and they appear in the order they
            // are declared here.
            item { SettingsFieldGroup("默认操作员") {
                SettingsTextField(
                    value = state.operatorName,
                    label = "默认操作员姓名",
                    onValueChange = onOperatorNameChange
                )
            } }

            item { SettingsFieldGroup("服务器地址") {
                SettingsTextField(
                    value = state.serverUrl,
                    label = "服务器地址",
                    onValueChange = onServerUrlChange
                )
            } }

            item { TeamManagementGroup(
                availableTeams = state.availableTeams,
                selectedTeams = state.selectedTeams,
                isLoading = state.isLoadingTeams,
                error = state.teamsError,
                onTeamToggle = onTeamToggle,
                onSelectAll = onTeamsSelectAll,
                onReload = onReloadTeams
            ) }

            item { SettingsFieldGroup("版本信息") {
                // ifBlank shows the fallback text when versionText is empty or holds only
                // whitespace, so the label never ends with nothing after the colon.
                Text(
                    text = "当前版本：${state.versionText.ifBlank { "未知版本" }}",
                    color = SopPalette.textPrimary,
                    style = MaterialTheme.typography.bodyLarge
                )
            } }

            item { SettingsFieldGroup("外观") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight(1f) gives the text column all the width the switch doesn't need.
                    // Long text then wraps rather than pushing the switch off the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "深色 UI",
                            color = SopPalette.textPrimary,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // This subtitle follows state.isDarkMode, so it flips only after the caller
                        // feeds the new value back.
                        Text(
                            text = if (state.isDarkMode) "当前已启用主题" else "当前已关闭主题",
                            color = SopPalette.textSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // The switch reports the requested value through onDarkModeChange. Its thumb
                    // moves only when state.isDarkMode changes.
                    Switch(
                        checked = state.isDarkMode,
                        onCheckedChange = onDarkModeChange,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = SopPalette.primary,
                            checkedTrackColor = SopPalette.infoBg,
                            uncheckedTrackColor = SopPalette.chip
                        )
                    )
                }
            } }

            // Save only calls onSave. Field values have already been passed up on each edit, so
            // this button does not collect them.
            item { Button(
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SopPalette.primary,
                    contentColor = SopPalette.onPrimary
                )
            ) {
                Text("保存全部设置", fontWeight = FontWeight.ExtraBold)
            } }
        }
    }
}

/**
 * A selection summary comes first. Below it is exactly one of four bodies: a loading row, an error
 * text, an empty-list notice, or the checklist. The reload button is always shown under whichever
 * body is active.
 */
@Composable
private fun TeamManagementGroup(
    availableTeams: List<SopScheduleTeamItem>,
    selectedTeams: Set<String>,
    isLoading: Boolean,
    error: String?,
    onTeamToggle: (String) -> Unit,
    onSelectAll: () -> Unit,
    onReload: () -> Unit
) {
    SettingsFieldGroup("组别管理") {
        // An empty set is summarized as the whole public pool. Otherwise the names are joined with
        // "、" in set iteration order, so {"A", "B"} reads "A、B". Selected names that are missing
        // from availableTeams still appear here, even though they get no checkbox row.
        Text(
            text = if (selectedTeams.isEmpty()) {
                "当前：全部（整个排程公共池）"
            } else {
                "当前：${selectedTeams.joinToString("、")}"
            },
            color = SopPalette.textSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
        // Branch order matters here. Loading hides any error left over from an earlier attempt,
        // and an error hides the team list even if that list is not empty.
        when {
            isLoading -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = SopPalette.primary
                    )
                    Text(
                        text = "正在读取组别…",
                        color = SopPalette.textSecondary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            error != null -> {
                Text(
                    text = error,
                    color = SopPalette.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // This branch is reached only when loading has finished without an error and the
            // server returned no teams.
            availableTeams.isEmpty() -> {
                Text(
                    text = "服务器上暂无分组排程，当前按公共池全部显示。",
                    color = SopPalette.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            else -> {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The "all" row is checked exactly when selectedTeams is empty. Clicking it
                    // calls onSelectAll and leaves the change to the caller, just as the team rows
                    // do.
                    TeamCheckRow(
                        title = "全部（不筛选）",
                        checked = selectedTeams.isEmpty(),
                        onClick = onSelectAll,
                        subtitle = "取消所有勾选"
                    )
                    // A team row is checked when its team name is in selectedTeams. The match is
                    // an exact string comparison on team.team.
                    availableTeams.forEach { team ->
                        val teamName = team.team
                        // Keying remember on onTeamToggle and team reuses the same click lambda
                        // across recompositions while both stay equal. A new callback instance, or
                        // a changed team item, creates a fresh lambda.
                        TeamCheckRow(
                            title = teamName,
                            checked = selectedTeams.contains(team.team),
                            onClick = remember(onTeamToggle, team) {
                                { onTeamToggle(team.team) }
                            }
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Reload is disabled only while isLoading is true, so a refresh cannot be started
            // again while one is showing. After an error it stays enabled so the user can retry.
            TextButton(
                onClick = onReload,
                enabled = !isLoading
            ) {
                Text("刷新组别列表", fontSize = 13.sp)
            }
        }
    }
}

/**
 * Tapping the row and tapping the checkbox both call onClick. The checkbox discards the Boolean it
 * proposes, so checked always comes from the caller's state and never from the box itself.
 */
@Composable
private fun TeamCheckRow(
    title: String,
    checked: Boolean,
    onClick: () -> Unit,
    subtitle: String? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = remember(onClick) { { _: Boolean -> onClick() } },
            colors = CheckboxDefaults.colors(
                checkedColor = SopPalette.primary,
                uncheckedColor = SopPalette.border,
                checkmarkColor = Color.White
            )
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = SopPalette.textPrimary,
                style = MaterialTheme.typography.titleMedium
            )
            // Only rows that pass a subtitle get the second line. In this screen that is just the
            // "all" row, and team rows show their title alone.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = SopPalette.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * Draws one settings card, a bold title followed by the caller's content, spaced 12dp apart in a
 * padded column. The shadow is set to 0dp when the palette is dark and uses the palette's card
 * elevation otherwise. The 1dp border is drawn in both modes, so cards stay outlined without a
 * shadow.
 */
@Composable
private fun SettingsFieldGroup(
    title: String,
    content: @Composable () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = SopPalette.surface,
        shadowElevation = if (SopPalette.isDark) 0.dp else SopPalette.cardShadowElevation,
        border = BorderStroke(1.dp, SopPalette.border)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = title,
                color = SopPalette.textPrimary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            content()
        }
    }
}

@Composable
private fun SettingsTextField(
    value: String,
    label: String,
    onValueChange: (String) -> Unit
) {
    // The field is single-line and fixed at 56dp high, so long values scroll sideways instead of
    // growing the card. The value is controlled by the caller and changes only when the caller
    // feeds back the string passed to onValueChange.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = SopPalette.textPrimary),
        label = { Text(label, color = SopPalette.textSecondary) },
        singleLine = true,
        shape = RoundedCornerShape(18.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = SopPalette.textPrimary,
            unfocusedTextColor = SopPalette.textPrimary,
            focusedContainerColor = SopPalette.surface,
            unfocusedContainerColor = SopPalette.surface,
            cursorColor = SopPalette.primary,
            focusedBorderColor = SopPalette.primary,
            unfocusedBorderColor = SopPalette.border,
            focusedLabelColor = SopPalette.primary,
            unfocusedLabelColor = SopPalette.textSecondary
        )
    )
}
