/*
 * Immutable state with an operator name, a dialog-visibility flag and separate draft text.
 */
package com.factory.sopmanager.ui.main.state

data class MainUiState(
    val operatorName: String = "",
    val showOperatorDialog: Boolean = false,
    val operatorDraft: String = ""
)
