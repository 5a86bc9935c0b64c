/*
 * Immutable snapshot whose every field defaults to idle or empty, so SopReturnUiState() is a valid
 * starting value; changes require the data-class copy().
 */
package com.factory.sopmanager.ui.sop.state

import com.factory.sopmanager.network.model.SopOutstandingItem
import com.factory.sopmanager.ui.sop.SopChecklistItem

data class SopReturnUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val outstandingMap: Map<String, SopOutstandingItem> = emptyMap(),
    val scannedItems: List<SopChecklistItem> = emptyList(),
    val expandedSections: Map<String, Boolean> = emptyMap(),
    val resultDialogMessage: String? = null
)
