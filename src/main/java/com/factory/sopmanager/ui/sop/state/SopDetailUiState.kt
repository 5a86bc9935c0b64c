/*
 * Holds the detail screen state; every field has a default, so SopDetailUiState() describes an
 * idle, empty screen.
 */
package com.factory.sopmanager.ui.sop.state

data class SopDetailUiState(
    val isLoading: Boolean = false,
    val items: List<ComposeSopDetailItem> = emptyList(),
    val activeTeams: List<String> = emptyList(),
    val confirm: SopDetailConfirm? = null,
    val pendingMaterialNo: String? = null
)
