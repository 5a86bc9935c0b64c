package com.factory.sopmanager.ui.sop.state

import com.factory.sopmanager.ui.sop.SopChecklistItem

/**
 * 领料扫描页的 UI 状态
 */
data class SopCheckoutUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val scannedItems: List<SopChecklistItem> = emptyList(),
    val expandedSections: Map<String, Boolean> = emptyMap(),
    val onLoanSet: Set<String> = emptySet(),
    val resultDialogMessage: String? = null
)
