/*
 * Draws the main screen: a top bar with the current operator's name and a settings button, the SOP
 * home content below it, and, when the state asks for it, a modal dialog for entering the
 * operator's name. The function keeps no state of its own. Everything it shows comes from
 * MainUiState, and every user action goes out through a callback. The caller must therefore update
 * operatorDraft, commit it, and clear showOperatorDialog. Edits in the text field leave through
 * onOperatorDraftChange and come back as state.operatorDraft on the next recomposition.
 */
package com.factory.sopmanager.ui.main.compose.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.main.state.MainUiState
import com.factory.sopmanager.ui.sop.compose.screens.SopHomeScreen
import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults are marked experimental in Material
 * 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainShellScreen(
    state: MainUiState,
    onSettingsClick: () -> Unit,
    onOperatorDraftChange: (String) -> Unit,
    onOperatorConfirm: () -> Unit,
    onSopDemandClick: () -> Unit,
    onSopCheckoutClick: () -> Unit,
    onSopReturnClick: () -> Unit,
    onSopQueryClick: () -> Unit,
    onSopDetailClick: () -> Unit
) {
    // The content lambda applies innerPadding to the Box, so the SOP content starts below the top
    // bar and is not drawn under it. In the top bar, a blank operatorName (empty or whitespace
    // only) shows a fixed placeholder name instead. The name is capped at 160dp with an ellipsis,
    // so a long name cannot push the settings button out of the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("SOP 管理", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                actions = {
                    val displayName = state.operatorName.ifBlank { "操作员" }
                    Text(
                        "操作员：$displayName",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White.copy(alpha = 0.85f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .widthIn(max = 160.dp)
                            .padding(end = 4.dp)
                    )
                    IconButton(onClick = onSettingsClick) {
                        // The icon picks up white from actionIconContentColor. Its
                        // contentDescription gives screen readers a label for the icon-only
                        // button.
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "设置"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SopPalette.toolbar,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
            )
        },
        containerColor = SopPalette.background
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // The five SOP callbacks are passed through unchanged, so this screen adds no
            // navigation logic of its own.
            SopHomeScreen(
                onSopDemandClick = onSopDemandClick,
                onSopCheckoutClick = onSopCheckoutClick,
                onSopReturnClick = onSopReturnClick,
                onSopQueryClick = onSopQueryClick,
                onSopDetailClick = onSopDetailClick
            )
        }
    }

    // The dialog is emitted after the Scaffold in the same composable, so it shows on top of the
    // main screen. It stays up until the caller sets showOperatorDialog to false.
    if (state.showOperatorDialog) {
        // The no-op dismiss lambda is wrapped in remember, so the same instance is kept across
        // recompositions. Back presses and taps outside the dialog are ignored. The confirm button
        // calls onOperatorConfirm with whatever draft is present, even a blank one, because
        // nothing here checks it.
        AlertDialog(
            // The dialog can only be closed by confirming
            onDismissRequest = remember { { } },
            title = { Text("设置操作员") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // This prompt asks for the operator's name and says it is used to record
                    // operation logs.
                    Text(
                        "请输入您的操作员姓名，用于记录操作日志：",
                        style = MaterialTheme.typography.bodyMedium,
                        color = SopPalette.textSecondary
                    )
                    // The field is controlled: it displays state.operatorDraft, so typed
                    // characters appear only after the caller writes them back into state. If
                    // onOperatorDraftChange ignores its input, the field looks frozen. singleLine
                    // keeps the name on one line.
                    OutlinedTextField(
                        value = state.operatorDraft,
                        onValueChange = onOperatorDraftChange,
                        label = { Text("操作员姓名") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = SopPalette.textPrimary,
                            unfocusedTextColor = SopPalette.textPrimary,
                            focusedContainerColor = SopPalette.surface,
                            unfocusedContainerColor = SopPalette.surface,
                            focusedBorderColor = SopPalette.primary,
                            unfocusedBorderColor = SopPalette.border,
                            cursorColor = SopPalette.primary,
                            focusedLabelColor = SopPalette.primary,
                            unfocusedLabelColor = SopPalette.textSecondary
                        )
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = onOperatorConfirm) { Text("确定") }
            }
        )
    }
}
